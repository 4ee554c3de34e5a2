package com.elrorio.inet;

public class InitialHandshakeHandler extends ChannelOpenHandler     {
    private static final MessageCodec5[] codecs =
        new MessageCodec5[] {
            new UnArrayCodec(), new ExtendedMessageCodec()
    };
	
	/**
	 * Binds this handler to {@link ItemListEvent}s of the client
	 * and registers the codecs.
	 *
	 * @param e  the payload event received from the client.
	 *
	 */
    @Override
    public void handle(PayloadEvent2 e) {
		ClientSessionContext client = e.getPayload();

		//
		// Bind yourself to client events of ItemListEvent,
		// and register the codecs
		//
        client.bind(ItemListEvent.class, this);
        registerAll(client, codecs);
    }


   /*
	* Sends the reply for the given request to the client.
	*/
   @Override
   protected void sendAck(ClientSessionContext session, long handle) {
	   new SendTask(session, handle, 8,
					  strings[1],
                      strings[0])
						  .fire();
   }

   private static final String[] strings =
      { decode(prepare("")), //$NON-NLS-1$
                               decode(prepare(""))  //$NON-NLS-1$
    };

    /**
     * Turns a masked constant into characters; a single character gets an extra XOR.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    /**
     * Unmasks an XOR-masked string constant.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
