package com.elrorio;

import com.elrorio.inet.events.SessionCompleteEvent;
import com.elrorio.inet.events.SessionFileEntryEvent;
import com.elrorio.inet.events.SessionFileEvent;
import com.elrorio.inet.events.SessionFileLocationEvent;
import com.elrorio.inet.events.SessionFileMessageEvent;
import com.elrorio.inet.events.SessionFileSegmentEvent;
import com.elrorio.inet.events.SessionFolderEvent;
import com.elrorio.inet.events.SessionLabelEvent;
import com.elrorio.inet.events.SessionLinkEvent;
import com.elrorio.inet.events.SessionListener;
import com.elrorio.inet.events.SessionMessageEvent;
import com.elrorio.inet.events.SessionNamedEvent;
import com.elrorio.inet.events.SessionProgressEvent;
import com.elrorio.inet.events.SessionStatusEvent;
import com.elrorio.inet.events.SessionTextEvent;

import java.util.Vector;

public class ListenerForwarder implements SessionListener
{    

   final EventListenerRegistry registry;
   
   
   protected ListenerForwarder( EventListenerRegistry registry )
   {      
      super();
      this.registry = registry;
   }


   public void onFileMessage( SessionFileMessageEvent event )
   {      
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = EventListenerRegistry.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.handleFileMessage( new FileMessageEvent( event.getSource(), event.getMessage() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }
   }


   public void onLink( SessionLinkEvent event )
   {
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = EventListenerRegistry.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.handleLink( new LinkEvent( event.getSource(), event.getName(), event.getPath() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }
   }


   public void onFile( SessionFileEvent event )
   {
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = EventListenerRegistry.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.handleFile( new FileEvent( event.getSource(), event.getFileName(), event.getPath() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }
   }


   public void onFileLocation( SessionFileLocationEvent event )
   {      
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = EventListenerRegistry.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.handleFileLocation( 
               new FileLocationEvent( event.getSource(), event.getFileName(), event.getPath(), 
                  event.getLocalPath() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }
   }


   public void onFolder( SessionFolderEvent event )
   {
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = EventListenerRegistry.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.handleFolder( new FolderEvent( event.getSource(), event.getFolderName(), event.getPath() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }      
   }


   public void onText( SessionTextEvent event )
   {
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = EventListenerRegistry.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.handleText( new TextEvent( event.getSource(), event.getText() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }
   }


   public void onLabel( SessionLabelEvent event )
   {
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = EventListenerRegistry.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.handleLabel( new LabelEvent( event.getSource(), event.getLabel() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }      
   }


   public void onProgress( SessionProgressEvent event )
   {
   }


   public void onMessage( SessionMessageEvent event )
   {      
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = EventListenerRegistry.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.handleMessage( new MessageEvent( event.getSource(), event.getMessage() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }              
   }


   public void onFileSegment( SessionFileSegmentEvent event )
   {
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = EventListenerRegistry.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.handleFileSegment( 
               new FileSegmentEvent( event.getSource(), event.getFileName(), 
                  event.getPath(), event.getOffset(), event.getLength() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }
   }


   public void onStatus( SessionStatusEvent event )
   {
   }
   

   public void onFileEntry( SessionFileEntryEvent event )
   {      
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = EventListenerRegistry.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.handleFileEntry( 
               new FileEntryEvent( event.getSource(), event.getFileName(), event.getPath(), 
                  event.getLocalPath(), event.getSize(), event.getTime() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }
   }


   public void onNamed( SessionNamedEvent event )
   {
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = EventListenerRegistry.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.handleNamed( new NamedEvent( event.getSource(), event.getName() ) );         
         if ( singleStep != 0 )
         {
            break;
         }
      }      
   }


   public void onComplete( SessionCompleteEvent event )
   {
      int singleStep = BaseFileEvent.instanceCount;
      Vector v = EventListenerRegistry.getListeners( registry );
      for ( Object listener : v )
      {         
         EventHandler2 handler = ( EventHandler2 ) listener;
         handler.handleComplete( 
               new CompleteEvent( event.getSource(), event.getFileName(), event.getPath(), 
                  event.getSize(), event.getTime() ) );
         
         if ( singleStep != 0 )
         {
            break;
         }
      }
   }
}
