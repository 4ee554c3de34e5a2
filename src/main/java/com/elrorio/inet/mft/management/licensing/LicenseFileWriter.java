/*
 * Builds a signed license file from command-line options. Name, company, email, an optional value
 * and an expiry date go into a LicenseRecord. A key pair is loaded from a PKCS8 key file, and
 * SignedDataFile writes the record signed with it. The arguments are parsed into the shared
 * commandLine before any value is read. The optional value and the expiry date each accept a
 * token, matched without regard to case, that turns into null. The output name is a fixed default,
 * optionally preceded by a prefix.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.DigitalSigner;
import com.elrorio.SignedDataFile;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LicenseFileWriter {

    /**
     * dateFormat is the SimpleDateFormat pattern for the expiry option. The two token constants
     * mark an absent date and an absent optional value.
     */
    private static final String dateFormat = decode(xorChars(""));
    private static final String nullOptionalToken = decode(xorChars(""));
    private static final String defaultOutputFile = decode(xorChars(""));
    private static final String nullDateToken = decode(xorChars(""));

    /**
     * Index 0 prefixes usage text and index 5 prefixes error messages. Indexes 4 and 3 serve both
     * as the name and company option descriptions and as arguments to SignedDataFile.
     */
    private static final String[] strings = new String[] {
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
    };

    private static final PairOption nameOption = new PairOption(decode(xorChars("")),
            strings[4], true, Integer.MAX_VALUE);
    private static final PairOption companyOption = new PairOption(decode(xorChars("")),
            strings[3], true, Integer.MAX_VALUE);
    private static final PairOption emailOption = new PairOption(decode(xorChars("")),
            decode(xorChars("")), true, Integer.MAX_VALUE);
    private static final PairOption optionalOption = new PairOption(decode(xorChars("")),
            decode(xorChars("")), true, Integer.MAX_VALUE);
    private static final PairOption expiryDateOption = new PairOption(decode(xorChars("")),
            decode(xorChars("")), true, Integer.MAX_VALUE);
    private static final PairOption keyFileOption = new PairOption(decode(xorChars("")),
            decode(xorChars("")), true, Integer.MAX_VALUE);
    /**
     * Unlike the other options, this one passes false as its third argument, and generateLicense
     * checks its value for null and empty before using it.
     */
    private static final PairOption outputPrefixOption = new PairOption(decode(xorChars("")),
            decode(xorChars("")), false, Integer.MAX_VALUE);

    private static final CommandLine commandLine = new CommandLine(new Option[]{nameOption, companyOption,
            emailOption, optionalOption, expiryDateOption, keyFileOption, outputPrefixOption});

    public static void generateLicense(String[] args) {
        int runCounter = LicenseRecord.runCounter;
        parseArguments(args);
        try {
            String name = commandLine.getOptionValue(nameOption);
            String company = commandLine.getOptionValue(companyOption);
            String email = commandLine.getOptionValue(emailOption);
            // If either option value came back null, the equalsIgnoreCase call in these helpers
            // would throw NullPointerException, which prints usage.
            String optional = getOptionalValue();
            String outputPrefix = commandLine.getOptionValue(outputPrefixOption);
            // A malformed date throws the checked ParseException, which reaches the Throwable
            // handler and prints strings[5] with its message, not usage.
            Date expiryDate = parseDateOption(expiryDateOption);

            LicenseRecord licenseRecord = new LicenseRecord(name, company, email, optional, expiryDate);

            String keyFile = commandLine.getOptionValue(keyFileOption);
            PKCS8KeyPairFile kpFile = new PKCS8KeyPairFile(new File(keyFile));
            KeyPairRecord keyPairRecord = kpFile.getKeyPair();

            String outputFile = defaultOutputFile;
            // The prefix is joined directly to the name, so "out/" gives "out/" followed by the
            // default name; a null or empty prefix keeps the default alone.
            if (outputPrefix != null && !outputPrefix.equals("")){
                outputFile = outputPrefix + "" + outputFile;
            }

            // The record is written through a signer built from the loaded key pair; the strings
            // passed after it are forwarded unchanged to SignedDataFile.
            SignedDataFile signedFile = new SignedDataFile(new FileSource(outputFile),
                    new DigitalSigner(keyPairRecord.getKeyPair()),
                    strings[4], strings[3], strings[1], strings[6],
                    strings[2]);
            signedFile.write(licenseRecord);

        } catch (RuntimeException e){
            System.out.println(strings[0] + LicenseFileWriter.class + " " + commandLine);
        } catch (Throwable t) {
            System.out.println(strings[5] + t.getMessage());
        }

        // The counter is copied at entry and written back only when AbstractEvent.toggled is set,
        // so a run without the flag leaves it unchanged.
        if (AbstractEvent.toggled) {
            runCounter++;
            LicenseRecord.runCounter = runCounter;
        }
    }

    /**
     * Catches any Exception, prints usage and ends the JVM with status 0, so generateLicense never
     * runs with unparsed options.
     */
    private static void parseArguments(String[] args) {
        try {
            commandLine.setArguments(args);
        } catch (Exception e){
            System.out.println(strings[0] + LicenseFileWriter.class + " " + commandLine);
            System.exit(0);
        }

    }

    /**
     * Returns null when the value equals nullDateToken in any case. DateFormat.parse(String) may
     * stop before the end of the text, so trailing characters after a valid date are not rejected.
     */
    private static Date parseDateOption(Option option) throws ParseException {
        String dateString = commandLine.getOptionValue(option);
        return !dateString.equalsIgnoreCase(nullDateToken)
                ? new SimpleDateFormat(dateFormat).parse(dateString)
                : null;
    }

    /**
     * Maps nullOptionalToken, in any case, to null; any other text is returned as given.
     */
    private static String getOptionalValue() {
        String optionalValue = commandLine.getOptionValue(optionalOption);
        return !optionalValue.equalsIgnoreCase(nullOptionalToken)
                ? optionalValue
                : null;
    }

    /**
     * Only one-character input gets this extra XOR before the positional key in decode.
     */
    private static char[] xorChars(String str){
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x61;
        }
        return chars;
    }

    // XOR-decodes a string constant in place with a five-value key.
    private static String decode(char[] chars){
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x7f;
                case 1 -> 0x1c;
                case 2 -> 0x0d;
                case 3 -> 0x25;
                default -> 0x61;
            };
        }
        return (new String(chars)).intern();
    }

}
