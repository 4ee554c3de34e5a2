package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorsSettable;
import com.elrorio.inet.mft.monitor.DirectoryMonitorsProvider;
import com.elrorio.util.Assert;

public class DirectoryMonitorServiceDescriptor implements ServiceDescriptor, DirectoryMonitorsProvider, DirectoryMonitorsSettable {

    private DirectoryMonitor[] monitors;

	private static final String description = xorDecode(toXorChars(""));

	public DirectoryMonitorServiceDescriptor(DirectoryMonitor[] monitors) {
		setMonitors(monitors);
	}

	public DirectoryMonitorServiceDescriptor() {
	}

	public DirectoryMonitorServiceDescriptor(DirectoryMonitorServiceDescriptor prototype) {
		monitors = ((DirectoryMonitor[])prototype.monitors.clone());
	}

	public DirectoryMonitor[] getMonitors() {
		return monitors!=null ? monitors : new DirectoryMonitor[0];
	}

	public void setMonitors(DirectoryMonitor[] monitors) {
		Assert.notNull(monitors);
		this.monitors = monitors;
	}

    public String toString() {
        return description;
    }

    private static String xorDecode(char[] chars) {
        for (int i =0, j = chars.length; i<j;i++) {
            switch (i%5) {
                case 0: chars[i] ^= 'x'; break;
                case 1: chars[i] ^= '0'; break;
                case 2: chars[i] ^= '\u0016'; break;
                case 3: chars[i] ^= '\n'; break;
                default: chars[i] ^= '\u000B';
            }
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) chars[0] ^= '\u000B';
        return chars;
    }
}
