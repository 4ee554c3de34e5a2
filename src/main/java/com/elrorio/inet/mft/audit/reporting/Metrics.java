package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.Copyable;
import com.elrorio.util.Visitable;

/**
 * Reports metrics, that take into account newly added events.
 */
public interface Metrics<V extends Visitable.VisitorBase> extends Visitable<V>, Copyable<Metrics> {

    void update(Report report, RemoteFileInfo fileInfo);

    void reset();

}
