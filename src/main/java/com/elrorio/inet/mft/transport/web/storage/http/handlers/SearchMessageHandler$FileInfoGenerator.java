/*
 * Wraps each VirtualFile in a WebFileInfo, so SearchMessageHandler can turn its list of found
 * files into the info objects the results view renders.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.transport.web.common.WebFileInfo;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.functor.UnaryFunction;

public class SearchMessageHandler$FileInfoGenerator extends UnaryFunction<VirtualFile, WebFileInfo> {
    public SearchMessageHandler$FileInfoGenerator() {
    }

    @Override
    public WebFileInfo evaluate(VirtualFile file) {
	return new WebFileInfo(file);
    }
}
