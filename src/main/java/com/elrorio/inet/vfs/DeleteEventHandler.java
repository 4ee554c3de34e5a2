package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface DeleteEventHandler extends EventHandler  {
    void handleDelete(DeleteEvent event);
}
