package app.ui;

import java.io.InputStream;

/**
 * Holds one bundle file in memory as a single string; getInstance reuses one shared instance per
 * base name and locale.
 */
public final class LocaleBundle {
    private String content = "";
    private static String cachedBaseName;
    private static String cachedLocale;
    private static LocaleBundle instance;

    private LocaleBundle(String baseName,String locale){
        loadBundle(baseName, locale);
    }
    public static LocaleBundle getInstance(String baseName,String locale) {
        // A new bundle is loaded only when the base name or locale differs from the last
        // successful load, or when the last load failed.
        if((instance == null) || (cachedBaseName == null) || (!cachedBaseName.equals(baseName)) || (!cachedLocale.equals(locale))){
            instance = new LocaleBundle(baseName, locale);
        }
        return instance;
    }
    public static LocaleBundle getDefaultInstance(){
        // Returns any existing instance whatever its locale; "language" and "de" apply only when
        // none exists yet.
        if(instance == null){
            instance = new LocaleBundle("language","de");
        }
        return instance;
    }

    public final String getString(String key) {
        // Finds the line that starts with key followed by '='; a missing bundle has no lines.
        int start = content.startsWith(key + "=") ? 0 : content.indexOf("\r" + key + "=");
        if (start == -1) {
            return null;
        }
        //get value for key; it starts after the equals sign and ends at the line break
        start = content.indexOf("=", start) + 1;
        // Every value ends at a '\r', because loadBundle appends one after the last line.
        int end = content.indexOf("\r", start);
        return content.substring(start, end);
    }

    private void loadBundle(String baseName,String locale) {
        InputStream is = null;
        StringBuffer p = new StringBuffer();
        try {
            //load bundle
            is = getClass().getResourceAsStream(baseName + "_" + locale + ".txt");
            int ch;
            int prev = 0;
            //a backslash followed by n becomes a newline; line endings become \r
            while ((ch = is.read()) != -1) {
                // The backslash was already appended, so it is removed before adding the newline.
                if (ch == 'n' && prev == '\\') {
                    p.deleteCharAt(p.length() - 1);
                    p.append('\n');
                } else if (ch == '\n' && prev == '\r') {
                    p.deleteCharAt(p.length() - 1);
                    p.append('\r');
                } else if (ch == '\n') {
                    p.append('\r');
                } else {
                    // Each byte becomes one char, so only single-byte encodings map correctly.
                    p.append((char) ch);
                }
                prev = ch;
            }
            p.append('\r');
            //fill file content
            content = p.toString();
            //set caches for later lookups
            cachedBaseName = baseName;
            cachedLocale = locale;
        } catch (Exception ex) {
            System.out.println("ERROR: could not load resource bundle '" + baseName + "' for locale '" + locale + "'" + "["+ex.getClass()+"] "+ex.getMessage());
            cachedBaseName = null;
        }
        finally {
            //clean up
            try {
                is.close();
            } catch (Exception ex) {
            }
        }
        //let GC decide if this is needed
        System.gc();
    }
}
