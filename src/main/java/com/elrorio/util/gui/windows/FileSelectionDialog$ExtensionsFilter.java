package com.elrorio.util.gui.windows;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FileSelectionDialog$ExtensionsFilter extends FileFilter {
	protected String description;
	protected String[] extensions;

	public FileSelectionDialog$ExtensionsFilter(String description, String[] extensions) {
		this.description = description;
		this.extensions = extensions;
	}

	public boolean accept(File f) {
		return (f.isDirectory() || (extensions == null) || (f.isFile() && hasExtension(f.getName())));
	}

	public String getDescription() {
		return (description);
	}

	protected boolean hasExtension(String name) {
		for (String s : extensions) {
			if (!name.endsWith(s)) continue;
			return (true);
		}

		return (false);
	}
}
