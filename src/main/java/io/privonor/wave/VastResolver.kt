package io.privonor.wave

import java.io.InputStream
import java.io.StringReader
import java.io.StringWriter
import java.net.URL
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.Transformer
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.CharacterData
import org.w3c.dom.Document
import org.xml.sax.InputSource

/**
 * Resolves a vast structure, following its wrappers, into a single XML document
 */
class VastResolver(val mediaPicker: MediaPicker) {

    /**
     * Resolves the vast tree
     * @param builder collects the xml of every resolved vast element
     */
    @Throws(VastException::class)
    fun resolveWrapper(
        inputStream: InputStream,
        currentWrapperCount: Int,
        builder: StringBuilder
    ) {
        // At most 5 nested wrappers are followed
        if (currentWrapperCount > 5) {
            // If the first call passes 0, counts 0 through 5 pass, so a root plus five wrappers
            // are read; a sixth nested wrapper arrives with count 6 and stops here before any
            // parsing.
            throw VastException(4, "VAST wrapping exceeded max limit: ${currentWrapperCount + 1} > 5.")
        }

        var document: Document? = null
        try {
            val dBuilder = newDocumentBuilder()
            document = dBuilder.parse(inputStream)
            document.documentElement.normalize()
        } catch (e: Exception) {
            // Any parse error, whether malformed XML or a failing stream, is rethrown as code 2
            // with the cause attached.
            throw VastException(2, e.message, e)
        }

        val elements = document.getElementsByTagName("VAST")

        // We only want the xml that doesn't belong to the vasts inside of vasts.
        val firstLevelVast = elements.item(0)

        val cleanedVast = try {
            val needXMLDeclaration = firstLevelVast !is Document
            val tf: Transformer = TransformerFactory.newInstance().newTransformer().apply {
                setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, if (needXMLDeclaration) "yes" else "no")
                setOutputProperty(OutputKeys.METHOD, "xml")
                setOutputProperty(OutputKeys.INDENT, "yes")
                setOutputProperty(OutputKeys.ENCODING, "UTF-8")
                setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4")
            }
            val stringWriter = StringWriter()
            tf.transform(DOMSource(firstLevelVast), StreamResult(stringWriter))
            stringWriter.toString()
        } catch (e: Exception) {
            PrivonorLogger.logWarning("tryOptional WARNING", e)
            val serviceLocator = AdServiceLocator.instance
            if (serviceLocator.isInitialized) {
                serviceLocator.errorReporter.report("TRY_OPTIONAL", e, ErrorSeverity.WARNING)
            } else {
                PrivonorLogger.logError("Please make sure you call PrivonorWave.initialize(applicationContext);")
            }
            // A failed serialization is reported as a warning and yields null, so this level adds
            // nothing to the builder, but its wrapper link is still followed.
            null
        }

        if (cleanedVast.isNullOrEmpty().not()) {
            builder.append(cleanedVast)
        }

        // Init the list of wrappers to call
        val wrappers = document.getElementsByTagName("VASTAdTagURI")

        // No VASTAdTagURI means an inline ad and ends the recursion; this search also covers the
        // whole tree, and the first match in document order is used.
        if (wrappers == null || wrappers.length == 0) {
            return
        }

        val wrapper = wrappers.item(0)

        var nextUri = ""

        // Takes the first child text or CDATA node whose trimmed content is non-blank; a newline
        // text node followed by a CDATA section holding the link yields the link.
        val textNodes = wrapper.childNodes
        for (i in 0 until textNodes.length) {
            val characterData = textNodes.item(i) as CharacterData
            nextUri = characterData.data.trim()
            if (nextUri.isNotEmpty()) break
        }

        // Check if we need to deep dive wrappers
        if (nextUri.isEmpty()) {
            throw VastException(1, "NextUri of wrapper is empty")
        } else {
            try {
                val url = URL(nextUri)
                // use closes each fetched stream only after the deeper levels return, so the
                // streams along the chain stay open until the recursion unwinds.
                url.openStream().use { inputStream ->
                    resolveWrapper(inputStream, currentWrapperCount + 1, builder)
                }
            } catch (e: VastException) {
                // Deeper VastExceptions, such as the depth limit (code 4) or a parse error (code
                // 2), pass through unchanged instead of being rewrapped as code 1.
                throw e
            } catch (e: Exception) {
                // A malformed link or network error becomes code 1, with the link in the message.
                throw VastException(1, "Unable to process wrapper: $nextUri", e)
            }
        }
    }

    /**
     * Transforms a payload which consists of multiple root elements into a full XML Document
     */
    @Throws(VastException::class)
    fun toDocument(builder: StringBuilder): Document {
        // Mutates the caller's builder, so a second call on the same builder would wrap the
        // content in another VASTS root.
        builder.insert(0, "<VASTS>")
        builder.append("</VASTS>")
        val docStr = builder.toString()
        return try {
            val dBuilder = newDocumentBuilder()
            val inputSource = InputSource()
            inputSource.characterStream = StringReader(docStr)
            dBuilder.parse(inputSource)
        } catch (e: Exception) {
            PrivonorLogger.logWarning("tryOptional WARNING", e)
            val serviceLocator = AdServiceLocator.instance
            if (serviceLocator.isInitialized) {
                serviceLocator.errorReporter.report("TRY_OPTIONAL", e, ErrorSeverity.WARNING)
            } else {
                PrivonorLogger.logError("Please make sure you call PrivonorWave.initialize(applicationContext);")
            }
            // A parse error is reported and turned into null, which the Elvis operator converts
            // into code 5.
            null
        } ?: throw VastException(5, "unable to create Doc with VASTS")
    }

    private fun newDocumentBuilder(): DocumentBuilder {
        // A new factory and builder are created per call, so DocumentBuilder instances, which are
        // not thread-safe, are never shared between calls.
        val dbFactory = DocumentBuilderFactory.newInstance()
        // Refuse external entities wherever the parser supports these features
        runCatching { dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false) }
        runCatching { dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
        runCatching { dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false) }
        // Each setting sits in runCatching, so a parser that rejects one setting still gets the
        // others, and XInclude elements are not expanded.
        runCatching { dbFactory.isXIncludeAware = false }
        val dBuilder = dbFactory.newDocumentBuilder()
        // External entities and DTDs always resolve to empty content
        dBuilder.setEntityResolver { _, _ -> InputSource(StringReader("")) }
        return dBuilder
    }
}
