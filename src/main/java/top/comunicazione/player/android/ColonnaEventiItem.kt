/*
 * Draws one programme row of a lazy archive list. The class holds the list, the current time in
 * seconds, the touch flag, the zone flag, the shared state and a time format, and invoke draws the
 * entry at a given index. ArchivioServer.statoAdesso picks the live or upcoming badge. The state's
 * event index and the zone flag decide which row gets the remote-focus highlight. A click builds
 * an ArchivioColonnaEventiAzione from the state, the row index and 0, then runs it.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow
import com.lelegiptv.leleg_iptv.R
import top.comunicazione.player.core.ArchivioModernoStato
import top.comunicazione.player.core.ArchivioServer

/**
 * Riga di un evento nella colonna eventi dell'archivio: miniatura 16:9 con i badge
 * di durata e di stato a sinistra, orario di inizio, titolo e dettagli a destra.
 */
internal class ColonnaEventiItem(private val items:List<ArchivioServer.Programma>,private val adessoS:Long,private val touch:Boolean,private val inZona:Boolean,private val stato:ArchivioModernoStato,private val fmt:String){
/**
 * Reads items[index] directly, so the caller must pass an index inside the list.
 */
@Composable
operator fun invoke(scope: LazyItemScope, index:Int){
    // The status is measured against the adessoS held by this instance, so it moves on only when a
    // new instance gets a newer time.
    val p=items[index]; val live=ArchivioServer.statoAdesso(p,adessoS)
    val mainF=stato
    // Evento "in fuoco" per il focus del telecomando
    val inFuocoRiga=!touch&&inZona&&index==mainF.indiceEvento
    // This can be null; the logo fallback below then gets a null url and an empty description.
    val canale=mainF.canaleAperto
    // Riquadro piu' largo sui dispositivi non touch; altezza in proporzione 16:9.
    val larg=if(touch)200 else 230; val alt=(larg*0.5625f).toInt()
    // The modifier order matters. Semantics and the ring come before clip. The background is drawn
    // inside the clipped shape. The click has no indication, so there is no ripple. The final 8
    // padding sits inside the clickable area.
    Row(Modifier.fillMaxWidth().padding(bottom=10.tv).testTag(if(inFuocoRiga)"archivio-fuoco-evento" else "archivio-evento").semantics{contentDescription=p.titolo;stateDescription=live.name}.anello(inFuocoRiga,10).clip(forma(10)).background(if(inFuocoRiga)Color(0x26FFFFFF) else Color.Transparent).clickable(remember{MutableInteractionSource()},null){ArchivioColonnaEventiAzione(mainF,index,0)()}.padding(8.tv),verticalAlignment=Alignment.Top,horizontalArrangement=Arrangement.Start){
        // Miniatura 16:9
        Box(Modifier.width(larg.tv).height(alt.tv).clip(forma(8)).background(Color(0xFF1F2430)),contentAlignment=Alignment.TopStart){
            // Priorita' immagine: locandina evento se presente, altrimenti logo canale
            if(p.img!=null){Immagine(url=p.img,contentDescription=p.titolo,placeholder=R.drawable.segnaposto_cerca)}else{
                // The logo box is half the thumbnail on each side, for example 115 by 64 on
                // non-touch (129 * 0.5 = 64.5, truncated).
                Box(Modifier.align(Alignment.Center).size((larg*0.5f).toInt().tv,(alt*0.5f).toInt().tv)){
                    Immagine(url=canale?.icona,contentDescription=if(canale!=null)canale.nome else "",placeholder=R.drawable.segnaposto_cerca,isLogo=true)
                }
            }
            // The gradient darkens the lower half under the badges. The duration badge uses min
            // when set, otherwise (fine - inizio) / 60 clamped at zero, so 5400 seconds shows 90
            // min. States other than IN_ONDA and FUTURO get no badge.
            Box(Modifier.fillMaxSize().background(Brush.verticalGradient(0.5f to Color.Transparent,1f to Color(0x99000000))))
            // Play centrale: visibile solo sugli eventi riproducibili.
            if(p.riproducibile){Icona("\uf144",34,Color.White,Modifier.align(Alignment.Center).testTag("archivio-play"))}
            // Badge durata in basso a destra
            Box(Modifier.align(Alignment.BottomEnd).padding(6.tv).clip(forma(6)).background(Color(0x99000000)).padding(8.tv,2.tv)){T(("{n} min").replace("{n}",(p.min?:((((p.fine-p.inizio)/60).toInt()).coerceAtLeast(0))).toString()),14,Color.White,600)}
            // Badge stato in diretta/futuro in alto a sinistra
            when(live){ArchivioServer.Stato.IN_ONDA->Box(Modifier.padding(6.tv).testTag("archivio-in-onda").clip(forma(6)).background(Color(0xFFE50914)).padding(8.tv,2.tv)){T("In diretta",13,Color.White,700,maiuscolo=true)};ArchivioServer.Stato.FUTURO->Box(Modifier.padding(6.tv).testTag("archivio-futuro").clip(forma(6)).background(Color(0x99000000)).padding(8.tv,2.tv)){T("Prossimamente",13,Color(0xFFDDDDDD),700,maiuscolo=true)};else->{}}
        }
        // The weight lets the text column take the width left after the thumbnail and the 16 start
        // padding.
        Column(Modifier.weight(1f).padding(start=16.tv),verticalArrangement=Arrangement.Top,horizontalAlignment=Alignment.Start){
            Row(verticalAlignment=Alignment.CenterVertically){
                // Orario di inizio
                T(Orologio.ora(p.inizio,fmt),if(touch)20 else 22,Color.White,700)
                // Inside the inner row, weight(1f) keeps the time at full width and cuts long
                // titles to one ellipsized line.
                T(text=p.titolo,size=if(touch)22 else 24,color=Color.White,weight=700,modifier=Modifier.padding(start=14.tv).weight(1f),maxLines=1,overflow=TextOverflow.Ellipsis)
            }
            (p.sottotitolo?:p.episodio)?.let{T(it,17,Color(0xFFCCCCCC),modifier=Modifier.padding(top=2.tv),maxLines=1,overflow=TextOverflow.Ellipsis)}
            // The line above shows sottotitolo, or episodio when sottotitolo is null, and is
            // skipped when both are null. The description is also skipped when null and is capped
            // at two lines.
            p.descrizione?.let{T(it,16,Color(0xFF8C8C8C),modifier=Modifier.padding(top=4.tv).testTag("archivio-descrizione"),maxLines=2,overflow=TextOverflow.Ellipsis,lineHeight=1.2f)}
        }
    }
}
}
