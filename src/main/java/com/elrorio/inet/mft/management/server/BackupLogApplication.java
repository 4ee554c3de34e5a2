/*
 * Runs as a command-line program that restores log records for one domain. Construction starts the
 * database driver service, then creates the file store, log, statistics, password, account
 * template and domain manager services on this event context, and fires an init request. run looks
 * up the domain named by the command-line option, fires one ContextEvent per record from its
 * record source, checks for errors, fires a disposed event, and in every case stops the driver
 * service and disposes the source factory. Failures during startup print a message and exit with
 * status 1.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.ContextEvent;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.inet.mft.RecordSource;
import com.elrorio.inet.mft.RecordSourceEvent;
import com.elrorio.inet.mft.ExceptionRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainLookupEvent;
import com.elrorio.inet.mft.subsystems.dbdriver.DBDriverService;
import com.elrorio.inet.mft.subsystems.dbdriver.DriversFile;
import com.elrorio.inet.mft.subsystems.statistics.StatisticsServiceFactory;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFactory;
import com.elrorio.util.serialization.EncipheredSource;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.io.IOException;
import java.security.Security;
import java.text.MessageFormat;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class BackupLogApplication extends CommonEventContext {

    /**
     * These names are final and assigned only in the static block below, before any instance
     * exists.
     */
    private static final String systemServiceName;
    private static final String fileLogServiceName;
    private static final String databaseLogServiceName;
    private static final String statisticsServiceName;
    private static final String driversFileName;
    private static final String accountTemplateServiceName;
    private static final String dataDirectory;
    private static final String passwordServiceName;
    private static final String domainManagerServiceName;

    /**
     * Passed to EncipheredSource.KeyedFactory as the key and IV for the data factory that most
     * services share.
     */
    private static final byte[] keyBytes = new byte[0];
    private static final byte[] ivBytes = new byte[0];

    /**
     * Console messages: entry 0 prefixes the command line's text on a parse error, entry 1
     * precedes a startup stack trace, entry 2 is a MessageFormat pattern given the domain name,
     * and entries 3 to 5 prefix failures in run.
     */
    private static final String[] encodedStrings = new String[]{xorDecode(toXorChars("")),
                                                     xorDecode(toXorChars("")),
                                                     xorDecode(toXorChars("")),
                                                     xorDecode(toXorChars("")),
                                                     xorDecode(toXorChars("")),
                                                     xorDecode(toXorChars(""))};

    /**
     * Its value, read in run, is the domain name given to DomainLookupEvent.
     */
    private static final PairOption logOption = new PairOption(
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            true, Integer.MAX_VALUE);
    private static final CommandLine commandLine = new CommandLine(new Option[]{logOption});
    /**
     * Instance field initializers run in order before the constructor body, so sourceFactory
     * exists when createDBDriversService calls getTransactedSource; dataDirectory is already set
     * because static initialization finishes before any instance is made.
     */
    private final DataSourceFactory<String> sourceFactory = new TransactedFileSourceFactory("",
            dataDirectory);
    /**
     * Created during field initialization, so a failure reading the drivers file aborts
     * construction and reaches main's catch block.
     */
    private final DBDriverService dbDriverService = createDBDriversService();

    static {
        systemServiceName = xorDecode(toXorChars(""));
        fileLogServiceName = xorDecode(toXorChars(""));
        databaseLogServiceName = xorDecode(toXorChars(""));
        statisticsServiceName = xorDecode(toXorChars(""));
        driversFileName = xorDecode(toXorChars(""));
        accountTemplateServiceName = xorDecode(toXorChars(""));
        dataDirectory = xorDecode(toXorChars(""));
        passwordServiceName = xorDecode(toXorChars(""));
        domainManagerServiceName = xorDecode(toXorChars(""));


    }


    public static void main(String[] args) {
        int flowCounter = ServerApplication.mainFlag;
        // The BouncyCastle provider is registered before parsing or construction, so it is
        // available to everything that runs after it.
        Security.addProvider(new BouncyCastleProvider());

        setupCommandLine(args);

        try {
            // Only construction failures land in this catch block; run catches every Throwable
            // itself and prints it, so failures there neither reach this handler nor change the
            // exit status.
            new BackupLogApplication().run();
        } catch (Exception e) {
            System.out.println(encodedStrings[1]);
            e.printStackTrace();
            System.exit(1);
        }
        if (AbstractEvent.toggled) {
            flowCounter++;
            ServerApplication.mainFlag = flowCounter;
        }
    }

    /**
     * Parses args into the shared commandLine; on any parse error it prints entry 0 followed by
     * the command line's text and exits with status 1.
     */
    private static void setupCommandLine(String[] args) {
        try {
            commandLine.setArguments(args);
        } catch (Exception e) {
            System.out.println(encodedStrings[0] + commandLine);
            System.exit(1);
        }
    }

    /**
     * The driver service is started first and the init request is fired last, after every service
     * below has been constructed.
     */
    private BackupLogApplication() throws Exception {
        dbDriverService.start(this);
        new FileStore(this, systemServiceName, false);
        // One enciphered XML factory, wrapping the transacted source factory with the fixed key
        // and IV, is shared by the log, statistics, password and account template services.
        XMLFileFactory cf = new XMLFileFactory(new EncipheredSource.KeyedFactory(sourceFactory, keyBytes, ivBytes));
        new DatabaseLogService(this, databaseLogServiceName, cf, false);
        new FileLogService(this, fileLogServiceName, cf);
        new StatisticsServiceFactory(this, statisticsServiceName, cf);
        new PasswordServiceHandler(this, passwordServiceName, cf);
        new AccountTemplateManager(this, accountTemplateServiceName, cf);
        new DomainManagerService(this, domainManagerServiceName, "");
        new InitApplicationRequest(this).fire();
    }

    private DBDriverService createDBDriversService() throws Exception {
        DriversFile file = new DriversFile(getTransactedSource(driversFileName));
        return new DBDriverService(file);
    }

    private void run() {
        String domainName = commandLine.getOptionValue(logOption);
        try {
            // A null result means no domain matched; it becomes an exception built from entry 2
            // formatted with the name, which the Throwable branch below prints.
            Domain domain = new DomainLookupEvent(this, domainName).dispatch().getDomain();
            if (domain == null) {
                throw new Exception((new MessageFormat(encodedStrings[2])).format(new Object[]{domainName}));
            }
            RecordSource recordSource = new RecordSourceEvent(domain).dispatch().getRecordSource();
            restoreLog(domain, recordSource);
            new ExceptionRequest(domain).checkErrors();
            // The disposed event fires only if the lookup, restore and checkErrors calls all
            // complete without throwing.
            new ApplicationDisposedEvent(this).fire();
        } catch (HandleException ex) {
            System.out.println(encodedStrings[4]);
        } catch (PermissionException ex) {
            System.out.println(encodedStrings[5] + ex.getMessage());
        } catch (Throwable e) {
            System.out.println(encodedStrings[3] + e.getMessage());
        } finally {
            // Runs after success and after every caught failure, so the driver service is stopped
            // and the source factory disposed once per run.
            dispose();
        }
    }

    private void dispose() {
        dbDriverService.stop();
        sourceFactory.dispose();
    }

    /**
     * Reads records until getRecord returns null, firing one ContextEvent per record, and closes
     * the record source in finally even when a handler throws.
     */
    private void restoreLog(Domain domain, RecordSource recordSource) throws IOException {
        int flowCounter = ServerApplication.mainFlag;
        try {
            while (true) {
                RemoteFileInfo descriptor;
                if ((descriptor = recordSource.getRecord()) == null) {
                    break;
                }
                new ContextEvent(domain, descriptor).fire();
                if (flowCounter != 0) {
                    break;
                }

            }
        } finally {
            recordSource.close();
        }
    }

    private DataSource getTransactedSource(String name) throws Exception {
        return sourceFactory.create(name);
    }


    // Removes the position-dependent XOR mask from an embedded string constant.
    private static String xorDecode(char[] array) {
        char[] chars = array;
        int length = chars.length;
        // The mask repeats every five positions, e.g. index 3 uses mask 127 and index 8 does too,
        // since 8 % 5 = 3.
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 75;
                    break;
                case 2:
                    mask = 118;
                    break;
                case 3:
                    mask = 127;
                    break;
                default:
                    mask = 106;
                    break;
            }
            chars[i] = (char) (c ^ mask);
        }
        return (new String(chars)).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed here, with 106; other lengths pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 106);
        }
        return chars;
    }


}
