package top.comunicazione.player.core

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import java.io.File
import java.io.IOException
import java.io.InputStream

/** deposito SAF: la cartella/volume scelto dall'utente; scrittura via [Rw]. */
class DepositoSaf(
  private val ctx: Context,
  override val chiave: String,
  private val spazioDi: () -> Scaricati.Spazio,
) : Deposito {
  /**
   * Without the "saf:" prefix the whole key is parsed as the tree uri.
   */
  private val albero = Uri.parse(chiave.removePrefix("saf:"))

  /* documento reale singolo: uri conservato se presente, altrimenti ricerca per nome
     tra i figli dell'albero */
  private fun resolveUri(v: Scaricato): Uri? {
    // A stored uri is used as is, without checking that it still exists.
    v.uri?.let { Uri.parse(it) }?.let { return it }
    return runCatching { cerca(v.file) }.getOrNull()
  }

  /* indice dei figli dell'albero (id, nome). qui non si escape alcun nome: si confronta */
  private fun figli(): List<Pair<String, String>> {
    val docId = runCatching { DocumentsContract.getTreeDocumentId(albero) }.getOrNull()
      ?: throw java.io.IOException("albero senza id")
    val children = DocumentsContract.buildChildDocumentsUriUsingTree(albero, docId)
    return ctx.contentResolver.query(
      children,
      arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME),
      null,
      null,
      null
    )?.use { c ->
      val out = ArrayList<Pair<String, String>>()
      // A null id or name is stored as an empty string, so such an entry matches only an empty
      // file name.
      while (c.moveToNext()) out.add((c.getString(0) ?: "") to (c.getString(1) ?: ""))
      out
    } ?: throw java.io.IOException("cartella senza risposta")
  }

  /* documento dentro l'albero per NOME ESATTO (ricerca tra i figli diretti dell'albero,
     mai tra tutti i documenti del device). niente escape del file (documentid opaco, nome esatto) */
  private fun cerca(file: String): Uri? {
    val docId = runCatching { DocumentsContract.getTreeDocumentId(albero) }.getOrNull()
      ?: throw IOException("albero senza id")
    val children = DocumentsContract.buildChildDocumentsUriUsingTree(albero, docId)
    val cursor = ctx.contentResolver.query(
      children,
      arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME),
      null,
      null,
      null
    ) ?: throw IOException("cartella senza risposta")
    return cursor.use { c ->
      while (c.moveToNext()) {
        // The match is exact and case-sensitive, and the first matching child wins among
        // duplicates.
        if (c.getString(1) == file) return DocumentsContract.buildDocumentUriUsingTree(albero, c.getString(0))
      }
      null
    }
  }

  override fun cancella(v: Scaricato): Boolean {
    // A document that can't be found counts as already deleted, so this returns true.
    val uri = resolveUri(v) ?: return true
    return runCatching { DocumentsContract.deleteDocument(ctx.contentResolver, uri) }.getOrDefault(false)
  }

  override fun disponibile(): Boolean {
    if (!Rw.permesso(ctx, chiave)) return false
    val docId = runCatching { DocumentsContract.getTreeDocumentId(albero) }.getOrNull() ?: return false
    val uri = DocumentsContract.buildDocumentUriUsingTree(albero, docId)
    return runCatching {
      ctx.contentResolver.query(uri, arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID), null, null, null)
        ?.use { it.moveToFirst() } ?: false
    }.getOrDefault(false)
  }

  override fun spazio(): Scaricati.Spazio = spazioDi()
  /* dimensione dal provider (_size), altrimenti dal descrittore del file */
  override fun lunghezza(v: Scaricato): Long? {
    val uri = resolveUri(v) ?: return null
    // Errors and a null _size fall through to the descriptor size.
    runCatching {
      ctx.contentResolver.query(uri, arrayOf(DocumentsContract.Document.COLUMN_SIZE), null, null, null)
        ?.use { if (it.moveToFirst() && !it.isNull(0)) return it.getLong(0) }
    }
    return runCatching {
      ctx.contentResolver.openFileDescriptor(uri, "r")?.use { it.statSize }
    }.getOrNull()
  }

  /* sparito se nessun figlio dell'albero ha l'id dell'uri conservato o il nome del file */
  override fun sparito(v: Scaricato): Boolean {
    val names = runCatching { figli() }.getOrNull() ?: return false
    val anchor = v.uri?.let {
      runCatching { DocumentsContract.getDocumentId(Uri.parse(it)) }.getOrNull()
    }
    // An empty folder counts as gone, but a failed listing above returns false, so a provider
    // error never marks a download as missing.
    if (names.isEmpty()) return true
    return names.none { (id, name) -> (anchor != null && id == anchor) || name == v.file }
  }
  override fun identita(v: Scaricato): String? = resolveUri(v)?.let { a ->
    if (a.authority != "com.android.externalstorage.documents") return@let null
    val docId = runCatching { DocumentsContract.getDocumentId(a) }.getOrNull() ?: return@let null
    // Tree ids look like "volume:relative", e.g. "primary:Music/a.mp3" gives
    // /storage/emulated/0/Music/a.mp3; an id with no colon gives null.
    val volume = docId.substringBefore(':', "").ifEmpty { return@let null }
    val rel = docId.substringAfter(':', docId)
    val root = if (volume.equals("primary", ignoreCase = true)) {
      "/storage/emulated/0"
    } else {
      "/storage/$volume"
    }
    val path = if (rel.isNotEmpty()) "$root/$rel" else root
    // If canonicalisation fails, the uncanonicalised path is returned.
    runCatching { File(path).canonicalPath }.getOrDefault(path)
  }

  override fun sorgente(v: Scaricato): String? =
    resolveUri(v)?.takeIf { lunghezza(v) != null }?.toString()
  override fun leggi(v: Scaricato): InputStream? =
    resolveUri(v)?.let {
      runCatching { ctx.contentResolver.openInputStream(it) }.getOrNull()
    }

  /* rinomina sul posto; restituisce il nuovo uri, o il vecchio se il provider non ne dà uno */
  override fun rinomina(v: Scaricato, nome: String): String {
    val uri = resolveUri(v) ?: throw IOException("documento assente")
    return (DocumentsContract.renameDocument(ctx.contentResolver, uri, nome) ?: uri).toString()
  }

  override fun finito(v: Scaricato) {}
  override fun scrivi(v: Scaricato, q: Long): Scrittura {
    // A resolved document whose length can't be read is treated as absent, so a new document is
    // created instead.
    val esistente = resolveUri(v)?.takeIf { lunghezza(v) != null }
    var uri = esistente
    /* si crea dentro l'albero, sotto il documento radice */
    if (uri == null) {
      val docId = runCatching { DocumentsContract.getTreeDocumentId(albero) }.getOrNull()
      val treeDoc = docId?.let { DocumentsContract.buildDocumentUriUsingTree(albero, it) }
      uri = treeDoc?.let {
        DocumentsContract.createDocument(ctx.contentResolver, it, Rw.mime(v.estensione), v.file)
      } ?: throw java.io.IOException("cartella non disponibile")
    }
    // Appending from q only resumes an existing readable document; a newly created one always
    // starts at offset 0, whatever q is.
    val offset = if (esistente != null && q > 0) q else 0L
    return Scrittura(Rw.apri(ctx, uri, offset), uri.toString())
  }
}
