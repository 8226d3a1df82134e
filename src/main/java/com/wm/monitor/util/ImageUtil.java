package com.wm.monitor.util;

import com.wm.monitor.common.util.MonitorUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Writes step icons to the image folder (setting wm.monitor.imageDir) so that pages can show them.
 */
public class ImageUtil {

	/** Saves the bytes as a new file with the extension and returns its path. */
	public static String saveNodeImage(byte[] bytes, String ext) throws IOException {
		String dir = MonitorUtil.getMonitorProperty("wm.monitor.imageDir");
		Path folder = Files.createDirectories(Paths.get(dir == null ? "images" : dir));
		Path file = Files.createTempFile(folder, "node", "." + ext);
		Files.write(file, bytes);
		return file.toString();
	}
}
