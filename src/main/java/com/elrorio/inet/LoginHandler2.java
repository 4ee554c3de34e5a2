/*
 * Handles login-related commands for a session. onEvent sets up the context, then either processes
 * a SignedAuthRequest or runs the defaults command list, and marks the incoming event handled. An
 * unsigned login posts an AccountRequest and stores the returned account, group and folder as
 * context attributes, then calls authenticate. A signed login, or any exception, gets a response
 * through dispatchResponse instead.
 */
package com.elrorio.inet;

public class LoginHandler2 extends AbstractSessionHandler {

    /**
     * A single-entry command list shared by runCommands and every dispatchResponse call.
     */
    private static final String[] defaults = {xorDecode(toXorChars(""))};


    public LoginHandler2(String name) {
        super(name);
    }

    public void onEvent(TripleBytesCommand event) {
        ClientSessionContext context = event.getContext();
        // This runs before either branch, so both paths work on an initialised context.
        ensureInitialized(context);

        if(event instanceof SignedAuthRequest){
            handleCommand((SignedAuthRequest)event);
        }else{
            runCommands(context, defaults, false);
        }

        // Reached after either branch returns normally. handleCommand has already marked a login
        // handled in its own finally.
        event.setHandled();
    }

    private void handleCommand(SignedAuthRequest login) {
        ClientSessionContext context = login.getContext();
        String username = login.getFirst();
        // The signature text is what the account lookup receives as the password.
        String password = login.getSignatureText();

        try{
            // A login that carries a signature is answered at once with strings[3], and no account
            // lookup happens.
            if(login.getSignature() != null){
                dispatchResponse(context, username, defaults, strings[3]);
                return;
            }

            // The request is built from the user name, the password and the connection's remote
            // address. Its result fields are read from the object that post returns.
            AccountRequest accountRequest = context.post(
                new AccountRequest(username, password, context.getConnection().getRemoteAddress())
            );

            context.setAttribute(strings[1], accountRequest.getAccount());
            context.setAttribute(strings[0], accountRequest.getGroup());

            context.setAttribute(strings[2], accountRequest.getFolder());

            // authenticate runs only after all three attributes are stored, and it receives the
            // login's second value.
            authenticate(context, username, login.getSecond());

        }catch(Exception exc){
            String n = exc.getMessage();
            // Any failure in the lookup or authentication is answered with the exception's
            // message, which can be null.
            dispatchResponse(context, username, defaults, n);
            return;
        }finally{
            // The finally block marks the login handled on every path, including the early return
            // and the catch.
            login.setHandled();
        }
    }

    private static final String[] strings;
    static {
        String[] aS = new String[4];
		aS[0] = xorDecode(toXorChars(""));
		aS[1] = xorDecode(toXorChars(""));
		aS[2] = xorDecode(toXorChars(""));
		aS[3] = xorDecode(toXorChars(""));
		strings = aS;
    }

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1){
			// One-character literals take this extra XOR before the mask pass.
			chars[0] = (char)(chars[0] ^ 0x54);
		}
		return chars;
	}

	// XOR-decodes an obfuscated string literal
	private static String xorDecode(char[] chars) {
		applyMask(chars, 0, chars.length, 0);
		return new String(chars).intern();
	}

	private static void applyMask(char[] chars, int start, int end, int i) {
		// The mask index wraps every five characters.
		for (int index = start; index < end; index++) {
			chars[index] = (char)(chars[index] ^
				getMask(i % 5)
			);
			i++;
		}
	}

	private static int getMask(int v0) {
		switch (v0) {
			case 0:
				return 86;
			case 1:
				return 50;
			case 2:
				return 95;
			case 3:
				return 42;
			default:
				return 84;
		}
	}
}
