package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.GetStatistics;
import com.elrorio.util.event.EventContext;

/** Fetches the statistics of a domain from the server. */
final class StatisticsTask extends ManagementLongTask {

    public StatisticsTask(EventContext context, String domainName) {
        super(context, "", false, new GetStatistics(context, domainName));
    }

    public Statistics getStatistics() {
        return ((GetStatistics) task).getStatistics();
    }

    public StatisticsTask execute5() throws Throwable {
        start();
        assertSuccess();
        return this;
    }
}
