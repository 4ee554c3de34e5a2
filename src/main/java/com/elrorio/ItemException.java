package com.elrorio;

/**
 * Runtime exception that keeps a reference to the {@link TransferLogger} it belongs to.
 *
 */
class ItemException extends RuntimeException
{
    final TransferLogger owner;

    public ItemException(TransferLogger myListener)
    {
        super();
        owner=myListener;
    }

    public ItemException(TransferLogger myListener, String msg)
    {
        super(msg);
        owner=myListener;
    }
}
