/*
 * Copies, moves, deletes and reads local files with java.io, and reports copies, deletions and
 * moves to registered TransferListener objects. copyPath chooses a copy strategy based on whether
 * the source is a file or a directory and whether the target is a directory, and copyFileData
 * performs each byte copy, restores the timestamp and fires the copied event; moveFiles copies
 * everything through copyFiles2 before deleting the sources with deleteAll. delete removes
 * directories depth-first and, when the age filter is on, keeps files that are not older than
 * maxAgeDays. Most methods read the static flag once on entry; when it is nonzero their loops stop
 * after the first pass, and several branches that would otherwise return fall through to their
 * exceptions.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.Regex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/** Provides methods for managing the local files and directories.
  */

public class FileManager {
	
	/**
	 * Listeners are held in registration order; duplicates are kept, and removeListener drops only
	 * the first equal entry.
	 */
	private Vector listeners = new Vector();

	/**
	 * When true, delete keeps regular files that are not older than maxAgeDays, and keeps any
	 * directory that still has children after its contents are processed.
	 */
	private boolean ageFilterEnabled = false;

	/**
	 * Only consulted while the age filter is on; 0 makes every file whose modification time is not
	 * after now eligible for deletion.
	 */
	private int maxAgeDays = 0;

	public synchronized void addListener(TransferListener l) {
		listeners.addElement(l);
	}

	/**
	 * Appends the bytes of file to the end of dir; dir must be a regular file, because a directory
	 * target is rejected.
	 */
	public void copyFile(File file, File dir) throws IOException {
		
		int state = flag;
		if (file == null)
			return;
		
		// Reached when file is not a regular file or dir is a directory; a directory source or
		// target throws, but a missing source with a non-directory target returns silently.
		if (!file.isFile() || dir.isDirectory()) {
			if (file.isDirectory())
				throw new IOException(strings[7]
						+ file.getAbsolutePath());
			
			if (dir.isDirectory())
				throw new IOException(strings[6] + dir.getAbsolutePath());
		}
		else {
			int length = 0;
			int BUFFER_SIZE = 1024;
			byte[] buffer = new byte[BUFFER_SIZE];
			BufferedInputStream input = openInput(file);
			
			while ((length = input.read(buffer)) != -1) {
				// Each chunk reopens the target through appendBytes, so a 3000-byte file is
				// written as appends of 1024, 1024 and 952 bytes after the existing content.
				appendBytes(buffer, 0, length, dir);
				
				if (state != 0)
					break;
				
			}
			input.close();
		}
	}

	public void appendBytes(byte[] bytes, File dir) throws IOException {
		appendBytes(bytes, 0, bytes.length, dir);
	}

	public void appendBytes(byte[] bytes, int pos, int len, File dir)
			throws IOException {
		RandomAccessFile sink = new RandomAccessFile(dir, strings[5]);
		// Seeking to the current length makes every call append instead of overwriting.
		sink.seek(sink.length());
		sink.write(bytes, pos, len);
		sink.close();
	}

	/**
	 * Every file goes through copyFile into the same target, so their bytes end up concatenated in
	 * dir in array order.
	 */
	public void copyFiles(File[] files, File dir) throws IOException {
		int i = 0;
		int state = flag;
		
		while (i < files.length) {
			copyFile(files[i], dir);
			++i;
			
			if (state != 0)
				break;
			
		}
	}

	/**
	 * Each element must be a File, or the cast throws ClassCastException.
	 */
	public void copyFiles(Enumeration files, File dir) throws IOException {
		int state = flag;
		while (files.hasMoreElements()) {
			copyFile((File) files.nextElement(), dir);
			if (state != 0)
				break;
		}
	}

	/**
	 * Deletes every entry inside dir but not dir itself; null, missing or non-directory arguments
	 * return silently.
	 */
	public void deleteContents(File dir) throws IOException {
		int state = flag;

		if (dir == null)
			return;
		
		if (!dir.exists() || !dir.isDirectory())
			return;
		
		StringBuffer b1 = new StringBuffer(dir.getAbsolutePath());
		b1.append(""); 

		String[] names = dir.list();
		
		for (int i = 0; i < names.length; i++) {
			
			String fileName = names[i];
			// The child path is the directory's absolute path text joined directly to the name,
			// and delete recurses into subdirectories.
			delete(new File(b1.toString() + fileName));
			if (state != 0)
				break;
		}
		
	}

	/**
	 * File to non-directory overwrites the target, file to directory copies into it under the same
	 * name, and directory to directory copies the tree into a new child; any other pairing, such
	 * as a directory onto a plain file, reaches the final throw.
	 */
	public void copyPath(File source, File target) throws IOException {

		int state = flag;

		if (source == null || !source.exists())
			throw new IOException(strings[12] + source.getAbsolutePath()
					+ strings[11]);

		if (source.isFile() && !target.isDirectory()) {
			copyFileData(source, target);

			if (state == 0)
				return;

		}

		if (source.isFile() && target.isDirectory()) {
			copyFileInto(source, target);

			if (state == 0)
				return;

		}

		if (source.isDirectory() && target.isDirectory()) {
			copyDirectoryInto(source, target);

			if (state == 0)
				return;

		}

		throw new IOException(strings[4] + source.getAbsolutePath()
				+ strings[3] + target.getAbsolutePath());

	}

	/**
	 * Unlike copyFiles, each entry goes through copyPath, so directories are copied too and files
	 * keep their own names inside dir; a null array is ignored.
	 */
	public void copyFiles2(File[] files, File dir) throws IOException {
		int state = flag;

		if (files == null)
			return;

		for (int i = 0; i < files.length; i++) {

			File file = files[i];

			copyPath(file, dir);
			if (state != 0)
				break;
		}
	}

	public void copyFiles2(Enumeration files, File dir) throws IOException {
		int state = flag;
		while (files.hasMoreElements()) {

			File file = (File) files.nextElement();

			copyPath(file, dir);
			if (state != 0)
				break;
		}
	}

	/**
	 * With create true the tree goes into a new child of dir named after source, otherwise the
	 * contents are merged straight into dir; a null, missing or non-directory source returns
	 * silently.
	 */
	public void copyDirectory(File source, File dir, boolean create)
			throws IOException {

		int state = flag;
		File dest = null;

		if (source == null || !source.exists() || !source.isDirectory())
			return;

		if (create)
			dest = new File(dir, source.getName());
		else
			dest = dir;

		// Only a newly created destination gets the source timestamp; an existing directory keeps
		// its own.
		if (!isExistingDirectory(dest)) {
			dest.mkdirs();
			copyTimestamp(source, dest);
		}

		File[] contents = source.listFiles();

		if (contents == null)
			return;

		// Copying a containing b/c.txt into d with create true yields d/a/b/c.txt; an entry that
		// is neither a regular file nor a directory reaches the throw.
		for (int i = 0; i < contents.length; i++) {
			File file = contents[i];

			if (file.isFile() && dest.isDirectory()) {
				copyFileInto(file, dest);

				if (state == 0)
					continue;

			}

			if (file.isDirectory() && dest.isDirectory()) {
				copyDirectory(file, dest, true);
				if (state == 0)
					continue;

			}

			throw new IOException(strings[4] + source.getAbsolutePath()
					+ strings[3] + dir.getAbsolutePath());
		}
	}

	/**
	 * Deletes in array order and stops at the first IOException, leaving later entries untouched.
	 */
	public void deleteAll(File[] files) throws IOException {

		int state = flag;
		int i = 0;
		while (i < files.length) {
			delete(files[i]);
			++i;
			if (state != 0)
				break;
		}
	}

	/**
	 * Deletes only regular files directly inside path whose names match afilter as a
	 * case-insensitive Perl5 pattern; subdirectories are not entered. Failures do not stop the
	 * loop and are reported as one IOException naming path at the end.
	 */
	public void deleteMatching(File path, String afilter) throws Exception {

		int state = flag;
		boolean failures = false;

		if (path == null)
			path = new File(""); 

		afilter = normalizePath(afilter);
		File[] files = path.listFiles();

		// The pattern is compiled before the listing is checked, so an invalid pattern throws even
		// when path cannot be listed.
		Regex aRegex = new Perl5RegexFactory().setCaseInsensetiveCompilation()
				.create(afilter);
		if (files == null) {
			return;
		}
		
		for (int i = 0; i < files.length; i++) {

			File file = files[i];
			if (file.isFile()) {
				
				if (aRegex.matches(file.getName())) {

					try {
						delete(file);
					} catch (IOException e) {
						failures = true;
					}
				}
			}
			
			if (state != 0)
				break;
		}
		
		if (failures) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(strings[9]);
			buffer.append(path.getAbsolutePath());
			throw new IOException(buffer.toString());
		}
	}

	/**
	 * Removes file and, for a directory, its children first, firing the deleted event for each
	 * successful removal; null or missing files return silently.
	 */
	public void delete(File file) throws IOException {

		int state = flag;

		if (file == null) {
			return;
		}
		
		if (!file.exists()) {
			return;
		}
		
		// Captured before deletion, because listeners receive the path afterwards.
		String abspath = file.getAbsolutePath();

		if (!file.isFile()) {
			File[] files = file.listFiles();
			if (files != null) {
				int i = 0;
				while (i < files.length) {

					delete(files[i]);
					++i;
					if (state != 0)
						break;
				}
			}

			// Children kept by the age filter leave the directory non-empty, so it is kept without
			// any error.
			if (ageFilterEnabled) {
				if (file.listFiles().length != 0)
					return;
			}

			if (file.delete()) {
				fireFileDeleted(abspath);
				if (state == 0)
					return;
			}

			throw new IOException(strings[1]
					+ abspath);
		}
		
		// the file exists and is a regular file
		if (ageFilterEnabled) {
			// With maxAgeDays 7, a file changed 3 days ago is kept and one changed 10 days ago is
			// deleted.
			if (!isOlderThan(file, maxAgeDays)) {
				return;
			}
		}

		if (file.delete()) {
			fireFileDeleted(abspath);
			if (state == 0)
				return;
		}

		throw new IOException(strings[1]
				+ file.getAbsolutePath());

	}

	/**
	 * The moved event fires once, with the source and target directory paths, and only after
	 * moveFiles returns normally.
	 */
	public void moveFile(File source, File dir) throws IOException {
		File[] tmp = { source, };
		moveFiles(tmp, dir);
		fireFileMoved(source.getAbsolutePath(), dir.getAbsolutePath());
	}

	public void moveFiles(File[] files, File dir) throws IOException {

		if (files != null) {
			// Every copy finishes before any delete, so a copy failure leaves all sources in
			// place.
			copyFiles2(files, dir);
			deleteAll(files);
			if (flag == 0) {
				return;
			}
		}
		
		throw new IOException(strings[8]);
	}

	/**
	 * Drains the enumeration into a Vector and then into an array for the array overload; this
	 * path fires no moved event.
	 */
	public void moveFiles(Enumeration files, File dir) throws IOException {
		int state = flag;

		Vector temp = new Vector();

		while (files.hasMoreElements()) {
			File file = (File) files.nextElement();
			temp.add(file);
			if (state != 0)
				break;
		}
		
		File[] tmp = new File[temp.size()];
		
		int i = 0;
		while (i < temp.size()) {
			tmp[i] = (File) temp.get(i);
			
			if (state != 0)
				break;
			
			++i;
		}
		moveFiles(tmp, dir);
	}

	public synchronized void removeListener(TransferListener l) {
		listeners.removeElement(l);
	}

	public synchronized void setMaxAgeDays(int maxAgeDays) {
		this.maxAgeDays = maxAgeDays;
	}

	public synchronized void setAgeFilterEnabled(boolean ageFilterEnabled) {
		this.ageFilterEnabled = ageFilterEnabled;
	}

	/**
	 * The listener list is cloned under the lock, so listeners can add or remove themselves during
	 * notification without changing this pass.
	 */
	protected void fireFileCopied(File source, File target) {

		int state = flag;
		new Vector();

		FileCopiedEvent event = new FileCopiedEvent(this, source
				.getAbsolutePath(), target.getAbsolutePath());

		Vector listeners2 = null;
		int i = 0;

		synchronized (this) {
			// copy the listener list under the lock, notify outside of it
			listeners2 = (Vector) listeners.clone();
		}
		
		while (i < listeners2.size()) {
			((TransferListener) listeners2.elementAt(i)).onFileCopied(event);
			
			if (state != 0)
				break;
			
			++i;

		}
		
		// Within this class this is the only write to flag: while AbstractEvent.toggled is set,
		// each copied-file notification increments it, and later calls see it as nonzero.
		if (AbstractEvent.toggled == true) {
			++state;
			flag = state;
		}
		
	}

	/**
	 * Deletions are reported through onError, with an ErrorEvent2 that carries the path.
	 */
	protected void fireFileDeleted(String afile) {

		int state = flag;
		new Vector();

		ErrorEvent2 event = new ErrorEvent2(this, afile);

		Vector listeners2 = null;
		int i = 0;
		synchronized (this) {
			// copy the listener list under the lock, notify outside of it
			listeners2 = (Vector) listeners.clone();
		}
		
		while (i < listeners2.size()) {
			((TransferListener) listeners2.elementAt(i)).onError(event);
			++i;
			if (state != 0)
				break;
		}
	}

	protected void fireFileMoved(String source, String target) {

		int state = flag;
		new Vector();

		FileMovedEvent event = new FileMovedEvent(this, source, target);

		Vector listeners2 = null;
		int i = 0;

		synchronized (this) {
			// copy the listener list under the lock, notify outside of it
			listeners2 = (Vector) listeners.clone();
		}
		
		while (i < listeners2.size()) {
			((TransferListener) listeners2.elementAt(i)).onFileMoved(event);
			
			if (state != 0)
				break;
			
			++i;
		}
	}

	private BufferedInputStream openInput(File file) throws IOException {
		FileInputStream stream = new FileInputStream(file);
		return new BufferedInputStream(stream);
	}

	/**
	 * FileOutputStream truncates an existing file, so copyFileData overwrites its target instead
	 * of appending to it.
	 */
	private BufferedOutputStream openOutput(File file) throws IOException {
		FileOutputStream stream = new FileOutputStream(file);
		return new BufferedOutputStream(stream);
	}

	/**
	 * Rebuilds path token by token, replacing each matching token with strings[10]; a path with no
	 * tokens is returned unchanged.
	 */
	private static String encodeTokens(String path) {

		int state = flag;

		StringTokenizer tknzr = new StringTokenizer(path, "", true);
		if (tknzr.hasMoreElements()) {

			StringBuffer buffer = new StringBuffer();
			while (tknzr.hasMoreTokens()) {

				String tk = tknzr.nextToken();

				if (tk.equals("")) {
					buffer.append(strings[10]);

					if (state != 0)
						buffer.append(tk);

				} else
					buffer.append(tk);

				if (state != 0)
					break;
			}

			path = buffer.toString();

		}

		return path;

	}

	/**
	 * Mirror of encodeTokens, using strings[0] as the replacement.
	 */
	private static String decodeTokens(String path) {

		int state = flag;
		StringTokenizer tknzr = new StringTokenizer(path, "", true);
		if (tknzr.hasMoreElements()) {

			StringBuffer buffer = new StringBuffer();
			while (tknzr.hasMoreTokens()) {

				String tk = tknzr.nextToken();

				if (tk.equals("")) {
					buffer.append(strings[0]);

					if (state != 0)
						buffer.append(tk);

				} else
					buffer.append(tk);

				if (state != 0)
					break;
			}
			path = buffer.toString();
		}

		return path;
	}

	/**
	 * Applies decodeTokens and then encodeTokens, in that order, and is used on the filter before
	 * it is compiled.
	 */
	private static String normalizePath(String path) {
		path = decodeTokens(path);
		path = encodeTokens(path);
		return path;
	}

	private void copyDirectoryInto(File source, File dir) throws IOException {
		copyDirectory(source, dir, true);
	}

	private void copyTimestamp(File source, File dest) throws IOException {
		dest.setLastModified(source.lastModified());
	}

	private void copyFileInto(File file, File dir) throws IOException {
		File dest = new File(dir, file.getName());
		copyFileData(file, dest);
	}

	/**
	 * A target that exists but is not writable throws before any stream is opened; otherwise the
	 * target is overwritten, given the source's modification time, and announced to listeners.
	 */
	private void copyFileData(File source, File target) throws IOException {

		int length = 0;
		int state = flag;

		if (target.exists() && !target.canWrite()) {
			throw new IOException(strings[2] + target
					.getAbsolutePath());
		}

		BufferedInputStream bis = openInput(source);
		BufferedOutputStream bos = openOutput(target);

		// Each read yields one byte in 0 to 255, or -1 at the end, so a 10-byte file takes ten
		// passes.
		while ((length = bis.read()) != -1) {
			bos.write(length);
			if (state != 0)
				break;
		}
		
		bos.flush();
		bos.close();
		bis.close();

		copyTimestamp(source, target);

		fireFileCopied(source, target);

	}

	private boolean isExistingDirectory(File directory) {
		return directory.exists() && directory.isDirectory();
	}

	/**
	 * True when the modification time is at or before now minus afilter days; afilter 7 puts the
	 * cutoff seven days back at the current time of day, so a file changed 8 days ago counts as
	 * older and one changed 6 days ago does not.
	 */
	private boolean isOlderThan(File entry, int afilter) {

		long millis = entry.lastModified();
		Calendar modTime = Calendar.getInstance();
		modTime.setTime(new Date(millis));
		Calendar allow = Calendar.getInstance();
		allow.add(Calendar.DAY_OF_YEAR, -afilter);
		return !allow.before(modTime);

	}

	/**
	 * Loads the whole file into memory one byte at a time through a buffered stream.
	 */
	public byte[] readBytes(File file) throws IOException {

		int state = flag;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		BufferedInputStream buffer = openInput(file);
		int count = -1;
		while ((count = buffer.read()) != -1) {
			bos.write(count);
			
			if (state != 0)
				break;
			
		}
		
		buffer.close();
		byte[] data = bos.toByteArray();
		return data;
	}

	/**
	 * Thirteen message fragments, built once at class load and indexed by the methods above.
	 */
	private static final String[] strings = {
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars(""))
	};

	private static char[] decryptChars(String s) {
		
		char[] ac =
				s.toCharArray();
				
		// Only a one-character input is changed, by XOR with 'L'.
		if (ac.length != 1) 
			return ac;
		
		ac[0] ^= 'L';
		return ac;
		
	}

	private static String decryptString(char[] ac) {
	
		for (int i =0;ac.length >i;i++) {
			char c = ac[i];
			
			// Same five-position key cycle as the other classes, using this file's own constants.
			switch (i % 5) {
				case 0:
					c =(char) (c ^ '\035');
					break;
					
				case 1:
					c =(char) (c ^ 'i');
					break;
					
				case 2:
					c =(char) (c ^ '\013');
					break;
					
				case 3:
					c =(char) (c ^ '\035');
					break;
				
				default:
					c =(char) (c ^ 'L');
			}
			
			ac[i] =c;
			
		}
		
		return new String(ac).intern();
		
	}

	/**
	 * Shared by every FileManager instance and read once at the entry of each method, so a change
	 * only affects calls that start afterwards.
	 */
	public static int flag;

}
