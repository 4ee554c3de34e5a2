/*
 * Runs as a background thread that polls every directory of a DirectoryMonitor2 and reports file
 * changes between scans by printing messages. Each directory index has three parallel maps: names
 * to File objects from the current scan, the same from the previous scan, and names to recorded
 * modification times. Each pass prints one line, then for each directory lists its files and
 * prints a message for each new name, each vanished name and each changed timestamp. It then
 * copies the current state into the previous-scan maps and sleeps for the monitor's interval. The
 * loop never exits.
 */
package com.elrorio;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class DirectoryWatcher extends Thread {

    /**
     * Indexed in step with DirectoryMonitor2.getDirectories; the array is sized in the
     * constructor, but its maps are only created at the start of run, so they are null until the
     * thread starts.
     */
    private Map[] currentFiles;

    private Map[] previousFiles;

    /**
     * Holds Long values from File.lastModified, keyed by file name, taken at the end of the
     * previous scan and compared against the live File on the next one.
     */
    private Map[] lastModified;

    final DirectoryMonitor2 monitor;
    private static final String[] strings =
            {
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars(""))
            };

    /**
     * Reads the directory count from the monitor three times, so all three arrays have the same
     * length as the directory array at construction time.
     */
    DirectoryWatcher(DirectoryMonitor2 monitor1) {
        super();
        monitor = monitor1;
        this.currentFiles = new HashMap[DirectoryMonitor2.getDirectories(monitor).length];
        this.previousFiles = new HashMap[DirectoryMonitor2.getDirectories(monitor).length];
        this.lastModified = new HashMap[DirectoryMonitor2.getDirectories(monitor).length];
    }

    @Override
    public void run() {
        // Read once per run; while it is zero every loop below runs to completion, and any nonzero
        // value ends each loop after its first iteration.
        int i = FileManager.flag;
        // Marks the monitor as running before the per-directory maps exist.
        DirectoryMonitor2.setRunning(monitor, true);
        for (int j = 0; j < DirectoryMonitor2.getDirectories(monitor).length; j++) {
            this.currentFiles[j] = new HashMap();
            this.previousFiles[j] = new HashMap();
            this.lastModified[j] = new HashMap();
            if (i != 0)
                break;
        }

        for (; ; ) {
            System.out.println(strings[1]);
            for (int k = 0; k < DirectoryMonitor2.getDirectories(monitor).length; k++) {
                // File.listFiles returns null when the path is not a directory or cannot be read;
                // the map is cleared anyway, so in that case every name from the previous scan is
                // reported as gone.
                File afile[] = DirectoryMonitor2.getDirectories(monitor)[k].listFiles();
                this.currentFiles[k].clear();
                if (afile != null) {
                    for (int l = 0; l < afile.length; l++) {
                        // Only regular files are tracked, keyed by bare name, so subdirectories
                        // never appear in any of the three maps.
                        if (afile[l].isFile())
                            this.currentFiles[k].put(afile[l].getName(), afile[l]);
                        if (i != 0)
                            break;
                    }
                }
                // Files present now but not in the previous scan.
                Iterator iterator = this.currentFiles[k].keySet().iterator();
                String s;
                do {
                    if (!iterator.hasNext())
                        break;
                    s = (String) iterator.next();
                    // On the first pass the previous-scan map is empty, so every file found is
                    // reported as new.
                    if (!this.previousFiles[k].containsKey(s))
                        System.out.println(strings[3]);
                    if (i != 0)
                        break;
                } while (true);
                // Files gone since the previous scan, or changed since then.
                iterator = this.previousFiles[k].keySet().iterator();
                do {
                    if (!iterator.hasNext())
                        break;
                    s = (String) iterator.next();
                    if (!this.currentFiles[k].containsKey(s)) {
                        System.out.println(strings[0]);
                        // A vanished name has no current File, so the timestamp comparison is
                        // skipped for it.
                        if (i == 0)
                            continue;
                    }
                    File file = (File) this.currentFiles[k].get(s);
                    // Reached for names present in both scans, for example a file stamped 1000
                    // last time and 2000 now prints the change message.
                    if (((Long) this.lastModified[k].get(s)).longValue() != file.lastModified())
                        System.out.println(strings[2]);
                    if (i != 0)
                        break;
                } while (true);
                // The previous-scan maps are replaced only after both comparisons, because those
                // comparisons must see the old state.
                this.previousFiles[k].clear();
                this.previousFiles[k].putAll(this.currentFiles[k]);
                this.lastModified[k].clear();
                iterator = this.currentFiles[k].keySet().iterator();
                do {
                    if (!iterator.hasNext())
                        break;
                    String s1 = (String) iterator.next();
                    File file1 = (File) this.currentFiles[k].get(s1);
                    // File.lastModified yields 0 for a file deleted since the listing, which would
                    // then read as a change on the next pass.
                    this.lastModified[k].put(s1, new Long(file1.lastModified()));
                    if (i != 0)
                        break;
                } while (true);
                if (i != 0)
                    break;
            }

            try {
                // The interval is passed to Thread.sleep, so it is in milliseconds; an interrupt
                // is only printed and polling continues.
                Thread.sleep(DirectoryMonitor2.getInterval(monitor));
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toChars(String s) {
        // Single-character inputs get an extra XOR with 0x7e before decode applies its own key.
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] = (char) (ac[0] ^ 0x7e);
        return ac;
    }

    // Second step of decoding an obfuscated string constant: XOR with a five-character key.
    private static String decode(char ac1[]) {
        int l = ac1.length;

        char c;
        for (int k1 = 0; l > k1; k1++) {
            switch (k1 % 5) {
                default:
                    c = '~';
                    break;

                case 0: // '\0'
                    c = ';';
                    break;

                case 1: // '\001'
                    c = '&';
                    break;

                case 2: // '\002'
                    c = 'b';
                    break;

                case 3: // '\003'
                    c = '\003';
                    break;
            }
            ac1[k1] = (char) (ac1[k1] ^ c);
        }

        return (new String(ac1)).intern();
    }
}
