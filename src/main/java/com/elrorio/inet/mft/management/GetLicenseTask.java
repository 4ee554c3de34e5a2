/*
 * Queries the manager for license information. execute sends a GetLicenseMsg on a fresh session
 * and keeps the whole LicenseMsg reply. The public accessors delegate to that reply: the license
 * record, allowed descriptor classes, the two permission flags and the network interfaces. Every
 * accessor dereferences the stored message, so it must be called only after execute has completed.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.LicenseRecord;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg$Assembler;
import com.elrorio.inet.mft.management.messages.LicenseMsg;
import com.elrorio.inet.mft.management.messages.LicenseMsg$Assembler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.NetworkInterfaceInfo;

public final class GetLicenseTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = {
            new GetLicenseMsg$Assembler(),
            new LicenseMsg$Assembler()
    };

    /**
     * Holds the entire reply rather than separate fields; it is null before a run and after a
     * failed one.
     */
    private LicenseMsg licenseMessage;

    public GetLicenseTask(EventContext eventContext) {
        super(eventContext);
    }

    /**
     * Throws NullPointerException while licenseMessage is null, that is, before a successful
     * execute.
     */
    public LicenseRecord getLicense() {
        return licenseMessage.getLicense();
    }

	public Class[] getAllowedDescriptors() {
		return licenseMessage.getAllowedDescriptors();
	}

    public boolean isClientKeysAllowed() {
        return licenseMessage.isClientKeysAllowed();
    }

    public boolean isAccountQuotaAllowed() {
        return licenseMessage.isAccountQuotaAllowed();
    }

    public NetworkInterfaceInfo[] getNetworkInterfaces() {
        return licenseMessage.getInterfaces();
    }

    @Override
    protected void execute() throws Exception {
        // Cleared first, so after a failure the accessors throw instead of returning data from an
        // earlier run.
        licenseMessage = null;
        ClientSessionContext context = openConnection();
        registerAssemblers(context, assemblers);
        licenseMessage = (LicenseMsg) sendAndAwait(GetLicenseMsg.createOutgoing(context), LicenseMsg.class);
    }

}
