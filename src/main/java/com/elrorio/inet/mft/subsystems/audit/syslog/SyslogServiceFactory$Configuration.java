/*
 * Adapts a SyslogServiceDescriptor to the SyslogService importer and exporter interfaces, so one
 * object can feed a descriptor's settings into a service or collect a service's settings back into
 * a descriptor. The getters and setters for host, port, facility and process name read and write
 * straight through to the wrapped descriptor, so any change shows at once through asDescriptor.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.util.Assert;
import com.elrorio.util.task.SameThreadExecutor;
import com.elrorio.util.task.SingleThreadedExecutor;
import com.elrorio.util.task.TaskExecutor;

final class SyslogServiceFactory$Configuration implements SyslogService$Importer, SyslogService$Exporter {
   private final SyslogServiceDescriptor descriptor;
   private boolean useSeparatedThread;

   /**
    * Wraps the given descriptor itself, not a copy, after asserting it is non-null; the thread
    * flag only matters later, in getTaskExecutor.
    */
   public static SyslogServiceFactory$Configuration getImporter(SyslogServiceDescriptor descriptor, boolean useSeparatedThread) {
      Assert.notNull(descriptor);
      return new SyslogServiceFactory$Configuration(descriptor, useSeparatedThread);
   }

   /**
    * Starts from a new descriptor with no separate thread; the caller fills it through the setters
    * and then reads it back with asDescriptor.
    */
   public static SyslogServiceFactory$Configuration getExporter() {
      return new SyslogServiceFactory$Configuration(new SyslogServiceDescriptor(), false);
   }

   private SyslogServiceFactory$Configuration(SyslogServiceDescriptor descriptor, boolean useSeparatedThread) {
      this.descriptor = descriptor;
      this.useSeparatedThread = useSeparatedThread;
   }

   public SyslogServiceDescriptor asDescriptor() {
      return this.descriptor;
   }

   public String getHost() {
      return this.descriptor.getHost();
   }

   public void setHost(String host) {
      this.descriptor.setHost(host);
   }

   public int getPort() {
      return this.descriptor.getPort();
   }

   public void setPort(int port) {
      this.descriptor.setPort(port);
   }

   /**
    * The descriptor stores only the numeric code, which is converted to and from the enum here;
    * passing null to setFacility fails at facility.code().
    */
   public Syslog$Facility getFacility() {
      return Syslog$Facility.fromCode(this.descriptor.getFacilityCode());
   }

   public void setFacility(Syslog$Facility facility) {
      this.descriptor.setFacilityCode(facility.code());
   }

   public String getProcessName() {
      return this.descriptor.getProcessName();
   }

   public void setProcessName(String processName) {
      this.descriptor.setProcessName(processName);
   }

   public TaskExecutor getTaskExecutor() {
      // Each call builds a new executor instead of reusing one.
      return this.useSeparatedThread ? new SingleThreadedExecutor(true) : new SameThreadExecutor();
   }

   public void setTaskPerformer(TaskExecutor taskPerformer) {
      // ignored: the executor is chosen from useSeparatedThread
   }
}
