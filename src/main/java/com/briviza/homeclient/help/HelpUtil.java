/*
 * Opens a localized help page in the system's default browser. openHelp builds the help file's
 * path from the language code and checks that the file exists. It then appends the toc text to the
 * file's URI and hands the result to browseToHelp, which writes a temporary page that redirects to
 * that URI and opens that page. The class is static-only, and the private constructor keeps it
 * from being instantiated.
 */
package com.briviza.homeclient.help;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public final class HelpUtil {
    
    private static final String HELPDIR = "help";
    
    private static final String HELPLOCFMT = "Taqto_Home_Client_%s/Chapter.html";
    
    private static final String CONTENT = "<html><head><meta http-equiv=\"refresh\" content=\"0;url=%s\" /></head></html>";
    
    private HelpUtil() { }
    
    public static void openHelp(String language, String toc) throws IOException {
        // The path is relative to the working directory, and the language fills %s in upper case,
        // so "en" becomes "EN". A null language throws NullPointerException here.
        File file = new File(HELPDIR, String.format(HELPLOCFMT, language.toUpperCase()));
        if(file.exists()) {
            // toc is appended verbatim after the file URI, so it must itself be valid URI text,
            // such as a #fragment.
            String uriStr = file.toURI().toString() + toc;
            URI uri;
            try {
                uri = new URI(uriStr);
            } catch (URISyntaxException e) {
                // The IOException carries only the rejected string as its message; the
                // URISyntaxException is not attached as its cause.
                throw new IOException(uriStr);
            }
            browseToHelp(uri);
        } else {
            throw new IOException("Help file " + file.getAbsolutePath() + " not found!");
        }
    }
    
    /**
     * Writes a temporary HTML page that redirects to the given URI and opens it in the default browser.
     * @param uri the help location to redirect to
     * @throws java.io.IOException if the temporary page cannot be written or opened
     */
    protected static void browseToHelp(URI uri) throws IOException {
        
        // A null prefix lets the platform choose the name, and the ".html" suffix makes the
        // browser render the page as HTML.
        Path temp = Files.createTempFile(null, ".html");
        File tempFile = temp.toFile();
        // The page is deleted only when the JVM exits normally, so each call leaves one file
        // behind until then.
        tempFile.deleteOnExit();
        // The meta refresh has a delay of 0, so the page redirects at once to the full URI,
        // including the toc suffix.
        String content = String.format(CONTENT, uri);
        Files.write(temp, content.getBytes(Charset.defaultCharset()), StandardOpenOption.CREATE);
        // Desktop.getDesktop throws UnsupportedOperationException on platforms without desktop
        // support.
        Desktop.getDesktop().browse(tempFile.toURI());
    }
}
