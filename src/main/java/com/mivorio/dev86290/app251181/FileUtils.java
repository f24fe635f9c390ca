/*
 * Static helpers for files and paths: a capped read of a file into memory, resolution of a path
 * against a base file's folder, and checks for file URLs, mounted storage and file existence.
 */
package com.mivorio.dev86290.app251181;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
	static ByteArrayInputStream readFileLimited(String filePath, int maxBytes) {
		FileInputStream in = null;
		try {
			// A null path returns null without opening anything; IO failures are rethrown
			// unchecked through sneakyThrow.
			return filePath != null ? new ByteArrayInputStream(readStreamLimited(in = new FileInputStream(filePath), maxBytes)) : null;
		} catch (IOException e) {
			throw sneakyThrow(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// the file was only read
				}
			}
		}
	}

	public static String resolveRelativePath(String filePath, String basePath) {
		if (filePath == null || isFileUrl(filePath)) {
			return filePath != null ? filePath : "";
		}
		int slashIndex = basePath != null ? basePath.lastIndexOf(File.separator) : -1;
		// Takes the folder part of basePath, so a base of /a/b.m3u gives /a and a filePath of
		// x.mp3 becomes /a/x.mp3; a separator only at index 0, or none, leaves it empty.
		String parentPath = slashIndex > 0 ? basePath.substring(0, slashIndex + 0) : "";
		// With no usable folder the result is the empty string, not filePath.
		return (parentPath == null || parentPath.length() <= 0) ? "" : parentPath + File.separator + filePath;
	}

	public static boolean isStorageMounted() {
		return "mounted".equals(Environment.getExternalStorageState());
	}

	public static boolean isFileUrl(String url) {
		// Compares only the first five characters and ignores case, so FILE:/x also matches.
		return url != null && url.length() > 4 && "file:".equalsIgnoreCase(url.substring(0, 5));
	}

	private static byte[] readStreamLimited(InputStream inputStream, int maxBytes) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] tempBuffer = new byte[8192];
			while (true) {
				int bytesRead = inputStream.read(tempBuffer);
				if (bytesRead == -1) {
					break;
				}
				buffer.write(tempBuffer, 0, bytesRead);
				// The cap is checked after a whole chunk is written, so the result can exceed
				// maxBytes by up to 8191 bytes; zero or a negative value means no cap.
				if (maxBytes > 0 && buffer.size() >= maxBytes) {
					break;
				}
			}
			return buffer.toByteArray();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public static boolean fileExists(String path) {
		if (path != null && path.length() > 0) {
			String normalizedPath = path.replaceFirst("file://", "/");
			File fileCheck = new File(normalizedPath);
			return fileCheck.exists();
		}
		return false;
	}

	public static String ensureTrailingSeparator(String path) {
		if (path != null) {
			// An empty path gives lastIndexOf -1, which equals length - 1, so it comes back empty
			// rather than as a lone separator.
			if (path.lastIndexOf(File.separatorChar) == path.length() - 1) {
				return path;
			}
			return path + File.separator;
		}
		return File.separator;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original checked exception propagates; the
		// RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
