/*
 * Adapts events from the ftpcore listener interface for the handlers registered on an FtpSession.
 * Each forwarding callback fetches FtpSession.getListeners(registry), casts each element to
 * EventHandler2 and passes it a new event of this package built from the incoming event's fields.
 * The handler method called does not share the callback's name, so the pairs below are the mapping
 * to keep in step when either side changes. When BaseFileEvent.instanceCount is non-zero, only the
 * first listener is called, and onProgress and onLogin forward nothing.
 */
package com.elrorio;

import com.elrorio.inet.ftpcore.ChangeEvent;
import com.elrorio.inet.ftpcore.FileOperationEvent;
import com.elrorio.inet.ftpcore.InetEventListener;
import com.elrorio.inet.ftpcore.ListingEvent2;
import com.elrorio.inet.ftpcore.LoginEvent;
import com.elrorio.inet.ftpcore.NameEvent;
import com.elrorio.inet.ftpcore.RenameEvent;
import com.elrorio.inet.ftpcore.StatusEvent;
import com.elrorio.inet.ftpcore.StatusEvent3;
import com.elrorio.inet.ftpcore.StatusEvent4;
import com.elrorio.inet.ftpcore.TransferEvent;
import com.elrorio.inet.ftpcore.TransferProgressEvent;

import java.util.Vector;

public class ListenerForwarder implements InetEventListener
{    

   /**
    * The session whose listener list every callback reads; set once in the constructor.
    */
   final FtpSession registry;
   
   
   protected ListenerForwarder( FtpSession registry )
   {      
      super();
      this.registry = registry;
   }


   /**
    * StatusEvent4's message goes to onConnect inside a FileMessageEvent.
    */
   public void onStatus( StatusEvent4 event )
   {      
      // instanceCount is read once per event, so one dispatch uses a single value. The Vector is
      // walked with its iterator, so if it is changed during the loop, such as by a handler adding
      // a listener, the next step throws ConcurrentModificationException; an element that is not
      // an EventHandler2 throws ClassCastException.
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = FtpSession.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.onConnect( new FileMessageEvent( event.getSource(), event.getMessage() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }
   }


   /**
    * The parameter is ftpcore's LinkEvent, written in full because the LinkEvent built inside is
    * this package's class of the same name; source, target and link go to onLink.
    */
   public void onListing( com.elrorio.inet.ftpcore.LinkEvent event )
   {
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = FtpSession.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.onLink( new LinkEvent( event.getSource(), event.getTarget(), event.getLink() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }
   }


   /**
    * LoginEvent's user and password go to onFile inside a FileEvent.
    */
   public void onSession( LoginEvent event )
   {
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = FtpSession.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.onFile( new FileEvent( event.getSource(), event.getUser(), event.getPassword() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }
   }


   /**
    * Path, source path and target are copied in that order into a FileLocationEvent for onCopy.
    */
   public void onFileOperation( FileOperationEvent event )
   {      
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = FtpSession.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.onCopy( 
               new FileLocationEvent( event.getSource(), event.getPath(), event.getSourcePath(), 
                  event.getTarget() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }
   }


   /**
    * RenameEvent's from and to become a FolderEvent for onFolder.
    */
   public void onResponse( RenameEvent event )
   {
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = FtpSession.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.onFolder( new FolderEvent( event.getSource(), event.getFrom(), event.getTo() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }      
   }


   /**
    * ftpcore's TextEvent is written in full, the same clash as in onListing; its text goes to
    * onDisconnect in this package's TextEvent.
    */
   public void onConnected( com.elrorio.inet.ftpcore.TextEvent event )
   {
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = FtpSession.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.onDisconnect( new TextEvent( event.getSource(), event.getText() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }
   }


   /**
    * ChangeEvent's name becomes a LabelEvent for onCreate.
    */
   public void onError( ChangeEvent event )
   {
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = FtpSession.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.onCreate( new LabelEvent( event.getSource(), event.getName() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }      
   }


   /**
    * Progress listings reach no handler.
    */
   public void onProgress( ListingEvent2 event )
   {
   }


   /**
    * StatusEvent3's status goes to onMessage inside a MessageEvent.
    */
   public void onDisconnected( StatusEvent3 event )
   {      
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = FtpSession.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.onMessage( new MessageEvent( event.getSource(), event.getStatus() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }              
   }


   /**
    * TransferEvent's local path, remote path, offset and length go to onRename in a
    * FileSegmentEvent.
    */
   public void onTimeout( TransferEvent event )
   {
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = FtpSession.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.onRename( 
               new FileSegmentEvent( event.getSource(), event.getLocalPath(), 
                  event.getRemotePath(), event.getOffset(), event.getLength() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }
   }


   /**
    * No handler is called for this event.
    */
   public void onLogin( StatusEvent event )
   {
   }
   

   /**
    * All five data fields of the progress event go to onDelete in a FileEntryEvent, kept in the
    * same order.
    */
   public void onTransferProgress( TransferProgressEvent event )
   {      
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = FtpSession.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.onDelete( 
               new FileEntryEvent( event.getSource(), event.getName(), event.getPath(), 
                  event.getStatus(), event.getSize(), event.getTime() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }
   }


   /**
    * NameEvent's name becomes a NamedEvent for onMove.
    */
   public void onQuit( NameEvent event )
   {
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = FtpSession.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.onMove( new NamedEvent( event.getSource(), event.getName() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }      
   }


   /**
    * ftpcore's FileEntryEvent is written in full because this package's FileEntryEvent is built in
    * onTransferProgress; it goes to onUpdate as a CompleteEvent, which has no status field.
    */
   public void onFileEntry( com.elrorio.inet.ftpcore.FileEntryEvent event )
   {
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = FtpSession.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.onUpdate( 
               new CompleteEvent( event.getSource(), event.getName(), event.getPath(), 
                  event.getSize(), event.getTime() ) );
         
         if ( singleStep != 0 )
         {
            break;
         }
      }
   }
}
