package top.comunicazione.player.android

import android.content.Context
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource

/**
 * One class plays many roles: each constructor sets classId and stores that role's two
 * collaborators in vera and sessione, so every method casts them to the types its own role expects
 * and fails on any other.
 */
class PezziMpd : DataSource.Factory {

    @JvmField
    val classId: Int
    @JvmField
    var vera: Any? = null

    @JvmField
    var sessione: Any? = null

    override fun createDataSource(): DataSource {
        // classId 4 wraps the base factory's source in DefaultDataSource with the application
        // context. Every other id expects a DataSource.Factory in vera and an AvvioFilm.Stato in sessione,
        // as the constructor with those arguments sets up.
        return when (classId) {
            4 -> {
                val source: DataSource = (this.sessione as DataSource.Factory).createDataSource()
                val context: Context = (this.vera as Context)
                DefaultDataSource(context, source)
            }
            else -> {
                val dataSource: DataSource = (this.vera as DataSource.Factory).createDataSource()
                AvvioFilm(dataSource, (this.sessione as AvvioFilm.Stato))
            }
        }
    }

    constructor(oggPacket: DataSource.Factory, stato: AvvioFilm.Stato) : super() {
        this.classId = 11
        this.vera = oggPacket
        this.sessione = stato
    }

    constructor(mainActivity: Context, baseDataSourceFactory: DataSource.Factory?) : super() {
        this.classId = 4
        vera = mainActivity.applicationContext
        sessione = baseDataSourceFactory
    }
}
