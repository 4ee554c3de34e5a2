/*
 * On a PayloadEvent2, binds itself as the session's BinaryDataEvent2 handler and registers a fixed
 * pair of codecs. Releasing a request answers it with status 0 and empty texts.
 */
package com.elrorio.inet;

public class DefaultHandlerSet
	extends ResourceBindingHandler
{

	//~ Static fields/initializers /////////////////////////////////////////////

	private static final MessageCodec5[] handlers = new MessageCodec5[]
																				   {
																				   new FileChunkCodec(),
																				   new ExtendedMessageCodec()
																				   };

	//~ Methods ////////////////////////////////////////////////////////////////

    @Override
	public void handle(PayloadEvent2 anEvent)
	{
		ClientSessionContext context = anEvent.getPayload();
		context.bind(BinaryDataEvent2.class, this);

		// The codec array is static, so every instance registers the same codec objects.
		registerAll(context, handlers);
	}

    @Override
	protected void handleRelease(ClientSessionContext aContext, long aRequest)
	{
		new SendTask(aContext, aRequest, 0, "", "").fire();
	}
}
