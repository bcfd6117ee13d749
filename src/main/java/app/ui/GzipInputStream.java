package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Decodes a gzip encoded response body.
 */
public final class GzipInputStream extends GZIPInputStream {

	public GzipInputStream(InputStream in) throws IOException {
		super(in);
	}
}
