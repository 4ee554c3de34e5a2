/*
 * Generates a key pair through the Bouncy Castle provider, using the algorithm named on the
 * command line. The private side goes to a PKCS8KeyPairFile and the public key to an
 * SshPublicKeyFile, at the output path plus a different suffix for each. The arguments are parsed
 * into the shared commandLine first; a parse failure prints usage and exits with status 1. Any
 * failure during generation or storage prints strings[1] with the message and returns.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.keystore.SshPublicKeyFile;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class LicenseKeyGenerator {

    private static final PairOption algorithmOption = new PairOption(decode(xorChars("")),
        decode(xorChars("")), true, Integer.MAX_VALUE);
    private static final PairOption outputOption = new PairOption(decode(xorChars("")),
        decode(xorChars("")), true, Integer.MAX_VALUE);

    /**
     * Shared parse state: parseArguments fills it and generateKeys reads both option values from
     * it.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[]{algorithmOption, outputOption});

    private static final String[] strings = new String[] {
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
    };

    public static void generateKeys(String[] args) {
        boolean runCounter = LicenseRecord.runCounter != 0;

        parseArguments(args);
        // Security.addProvider does nothing and returns -1 when a provider of the same name is
        // already installed, so repeated calls are harmless.
        Security.addProvider(new BouncyCastleProvider());
        try {
            // The provider is requested by the name in strings[0]; if no provider of that name is
            // installed, NoSuchProviderException reaches the catch below.
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance(commandLine.getOptionValue(algorithmOption), strings[0]);
            // No initialize call is made, so key size and parameters are the provider's defaults
            // for the algorithm.
            KeyPair keyPair = keyGen.generateKeyPair();
            String output = commandLine.getOptionValue(outputOption);

            // The same output value takes suffix strings[2] for the private file and strings[3]
            // for the public file, so the two files never share a path.
            PKCS8KeyPairFile privateOut = new PKCS8KeyPairFile(new File(output + strings[2]));
            privateOut.setKeyPair(new KeyPairRecord(keyPair));

            SshPublicKeyFile publicOut = new SshPublicKeyFile(new File(output + strings[3]));
            publicOut.setPublicKey(new PublicKeyRecord(keyPair.getPublic()));

        } catch (Throwable t) {
            System.out.println(strings[1] + t.getMessage());
        }

        if (runCounter) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    /**
     * Unlike LicenseFileWriter, which exits with 0, this exits with status 1 after printing usage.
     */
    private static void parseArguments(String[] args) {
        try {
            commandLine.setArguments(args);
        } catch (Throwable t) {
            System.out.println(strings[4] + LicenseKeyGenerator.class + " " + commandLine);
            System.exit(1);
        }
    }

    /**
     * The extra XOR applies only to one-character input; decode then applies its positional key.
     */
    private static char[] xorChars(String str){
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    // XOR-decodes a string constant in place with a five-value key.
    private static String decode(char[] chars){
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x1b;
                case 1 -> 0x11;
                case 2 -> 0x28;
                case 3 -> 0x7c;
                default -> 0x46;
            };
        }
        return (new String(chars)).intern();
    }

}
