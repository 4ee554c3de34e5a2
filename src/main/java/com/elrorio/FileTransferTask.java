/*
 * Runs one synchronisation job as a thread. execute connects a remote session, lists the remote
 * and local trees into remoteEntries and localEntries, prunes both with the logger's patterns,
 * hands the selected files to a TransferSubTask and waits for it, then may delete entries and logs
 * the elapsed time. transferMode sets the direction: 1 treats the remote directory as source and
 * localFile as destination, 0 the reverse. The session field set in connectAndList is used by
 * listRemote, listLocal, getFileHash and hasEntries, so connectAndList must run before any of
 * them. checkStopped is called between stages, and while FileEntryTools.singleStep is set, the
 * loops over listed entries stop after their first item.
 */
package com.elrorio;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class FileTransferTask extends TaskBase
{   
   protected TransferLogger logger;
   /**
    * Built in the constructor from the caller's settings; connectAndList rewrites its remote
    * directory, so later stages see the resolved path.
    */
   protected TransferSpec connectionSettings;   
   protected File localFile;
   /**
    * 1 means remote directory to localFile and 0 means localFile to remote directory, as the
    * source and destination in execute show; any other value makes filterEntries return null.
    */
   protected int transferMode;   
   /**
    * Filled by listLocal or listRemote with FileEntry3 items whose path field excludes the
    * parentDirectory root, then pruned by applyFilters.
    */
   protected Vector localEntries;
   protected Vector remoteEntries;   
   protected TransferSubTask transferSubTask = null;
   /**
    * Opened in connectAndList and reused by the listing, hashing and hasEntries methods;
    * deleteEntries opens a separate session of its own.
    */
   protected RemoteFileSystem session = null;
   
   // encoded string constants
   private static final String[] encodedStrings = 
   { 
       decryptString( decryptChars( "" ) ), //0
       decryptString( decryptChars( "" ) ), //1
       decryptString( decryptChars( "" ) ), //2
       decryptString( decryptChars( "" ) ), //3
       decryptString( decryptChars( "" ) ), //4
       decryptString( decryptChars( "" ) ), //5
       decryptString( decryptChars( "" ) ), //6
       decryptString( decryptChars( "" ) ), //7
       decryptString( decryptChars( "" ) ), //8       
       decryptString( decryptChars( "" ) ), //9
       decryptString( decryptChars( "" ) ), //10
       decryptString( decryptChars( "" ) ), //11
       decryptString( decryptChars( "" ) ), //12
       decryptString( decryptChars( "" ) ), //13
       decryptString( decryptChars( "" ) ), //14
       decryptString( decryptChars( "" ) ), //15
       decryptString( decryptChars( "" ) ), //16
       decryptString( decryptChars( "" ) ), //17
       decryptString( decryptChars( "" ) ), //18
       decryptString( decryptChars( "" ) ), //19
       decryptString( decryptChars( "" ) ), //20
       decryptString( decryptChars( "" ) ), //21
       decryptString( decryptChars( "" ) ), //22
       decryptString( decryptChars( "" ) ), //23
       decryptString( decryptChars( "" ) ), //24
       decryptString( decryptChars( "" ) ), //25
       decryptString( decryptChars( "" ) ), //26
       decryptString( decryptChars( "" ) ), //27
       decryptString( decryptChars( "" ) ), //28
       decryptString( decryptChars( "" ) ), //29
       decryptString( decryptChars( "" ) ), //30
       decryptString( decryptChars( "" ) ), //31
       decryptString( decryptChars( "" ) )  //32
   }; 

   
   public FileTransferTask( ThreadGroup threadGroup, final TransferLogger transferLogger, 
                            final TransferSpec connectionSettings, final File localFile, 
                            final int transferMode )
   {
      super( threadGroup, encodedStrings[18] );
      
      this.logger = transferLogger;
      this.connectionSettings = new TransferSpec( connectionSettings );
      this.localFile = localFile;
      this.transferMode = transferMode;
      this.localEntries = new Vector();
      this.remoteEntries = new Vector();
   }      
   
   
   protected void connectAndList() throws TransferException
   {
      boolean singleStep = FileEntryTools.singleStep;
         
      //
      // create connection
      // 
      try
      {       
         session = connectionSettings.createSession();
         // Passive mode follows logger.isLoggingEnabled(); deleteEntries makes the same call
         // before it connects.
         session.setPassiveMode( logger.isLoggingEnabled() );
         session.connect();                                                                                         

         // The success line and the failure message below use the same host, type code, mode name
         // and user, so both name the same target.
         logger.log( 
            encodedStrings[28] + connectionSettings.getHost() + 
            "" + connectionSettings.getTypeCode() + 
            encodedStrings[20] + connectionSettings.getModeName() + 
            encodedStrings[27] + connectionSettings.getUser() + 
            "" );         
      }
      catch( Exception e )
      {
         throw new TransferException( 
            encodedStrings[30] + connectionSettings.getHost() + 
            "" + connectionSettings.getTypeCode() + 
            encodedStrings[20] + connectionSettings.getModeName() + 
            encodedStrings[27] + connectionSettings.getUser() + 
            "", e );
      }            
      checkStopped();
            
      //
      // retrieve remote entries
      //
      logger.log( encodedStrings[31] );
      
      try
      {  
         // A remote directory that does not start with the prefix literal is made relative to the
         // session's current directory; the joining literal is inserted only when workingDir does
         // not already end with the suffix tested next.
         if ( !connectionSettings.getRemoteDir().startsWith( "" ) )
         {
            String workingDir = session.getCurrentDirectory();
                                          
            if ( workingDir.endsWith( "" ) )
            {
               connectionSettings.setRemoteDir( 
                  workingDir + connectionSettings.getRemoteDir() );
               
               // With singleStep set, the directory just joined is prefixed with workingDir a
               // second time.
               if ( singleStep )
               {
                  connectionSettings.setRemoteDir( workingDir + 
                     "" + connectionSettings.getRemoteDir() );
               }
            }
            else
            {
               connectionSettings.setRemoteDir( workingDir + 
                  "" + connectionSettings.getRemoteDir() );
            }
         }
              
         logger.log( encodedStrings[21] + connectionSettings.getRemoteDir() ); 
         session.setRemoteDirectory( connectionSettings.getRemoteDir() );         
         
         // getOutputMode picks which metadata listRemote fetches for files: 0 gives modification
         // dates, 1 gives sizes, 2 gives hashes through resolvePath. isTimestampsEnabled decides
         // whether subdirectories are descended into, and getMaxLogLevel is the retry limit.
         listRemote( connectionSettings.getRemoteDir(), 
            "", remoteEntries, 
            logger.isTimestampsEnabled(), logger.getMaxLogLevel(), 
            logger.getOutputMode() == 1, 
            logger.getOutputMode() == 0, 
            logger.getOutputMode() == 2 );
         
         session.cwdUp();         
      }                    
      catch ( Exception e )
      {  
         // Messages containing encodedStrings[15] are rethrown as they are, without the cause. In
         // mode 1, where the remote side is the source, or when the message contains
         // encodedStrings[12], the failure is wrapped with its cause. Any other failure in mode 0
         // is ignored, and remoteEntries keeps whatever was listed before it.
         if ( e.getMessage().indexOf( encodedStrings[15] ) != -1 )
         {
            throw new TransferException( e.getMessage() );
         }
         
         if ( transferMode == 1 
              || e.getMessage().indexOf( encodedStrings[12] ) >= 0 )
         {
            throw new TransferException( encodedStrings[22], e );
         }       
      }
      
      checkStopped();
      logger.log( encodedStrings[19] + remoteEntries.size() + encodedStrings[29] );

      //
      // retrieve local entries
      //
      logger.log( encodedStrings[24] );
      
      try
      {          
         logger.log( encodedStrings[26] + localFile.getAbsolutePath() );
         listLocal( localFile.getAbsolutePath(), "", 
                    localEntries, logger.isTimestampsEnabled() );
      }                        
      catch ( Exception e )
      {
         // encodedStrings[15] messages pass through unchanged here as well. In mode 0, a message
         // with encodedStrings[23] is rethrown bare and any other failure is wrapped with
         // encodedStrings[32]. In mode 1 every other failure is dropped, and localEntries keeps
         // what was added.
         if ( e.getMessage().indexOf( encodedStrings[15] ) != -1 )
         {
            throw new TransferException( e.getMessage() );
         }
                 
         if ( e.getMessage().indexOf( encodedStrings[23] ) != -1 
              && transferMode == 0 )
         {
            throw new TransferException( e.getMessage() );
         }
         
         if ( transferMode == 0 )
         {
            throw new TransferException( encodedStrings[32], e );            
         }
      }
      
      checkStopped();
      logger.log( encodedStrings[25] + localEntries.size() + encodedStrings[29] );
      
      //
      // log local entries
      //
      for ( int i = 0; i < localEntries.size(); i++ )
      {
         // The full path of each local entry is logged; remote entries are only counted above.
         FileEntry3 e = ( FileEntry3 ) localEntries.elementAt( i );
               
         logger.log( e.getFullPath() );
         
         if ( singleStep ) { break; }
      }           
   }
    

   protected void applyFilters()
   {
      // A non-blank getLogHeader pattern prunes both lists with flag true, then a non-blank
      // getLogFileName pattern prunes them with flag false. The trimmed text is what gets logged,
      // but removeNonMatching receives the untrimmed value.
      if ( logger.getLogHeader() != null && 
           logger.getLogHeader().trim().length() > 0 )
      {
         logger.log( encodedStrings[17] + 
                     logger.getLogHeader().trim() + 
                     "" );
         
         FileEntryTools.removeNonMatching( remoteEntries, true, 
                                           logger.getLogHeader() );         
         FileEntryTools.removeNonMatching( localEntries, true, 
                                           logger.getLogHeader() );
      }
      
      if ( logger.getLogFileName() != null && 
           logger.getLogFileName().trim().length() > 0 )
      {
         logger.log( encodedStrings[16] +  
            logger.getLogFileName().trim() + 
            "" );
         
         FileEntryTools.removeNonMatching( remoteEntries, false, 
                                           logger.getLogFileName() );
         
         FileEntryTools.removeNonMatching( localEntries, false, 
                                           logger.getLogFileName() );
      }
   }
   
   
   protected Vector filterEntries()
   {
      // Only file entries take part, and getOutputMode is passed through as the third argument.
      // Mode 1 gives excludeMatching the local files first, mode 0 the remote files first, and any
      // other mode returns null, which becomes TransferSubTask's work list.
      Vector remoteFiles = FileEntryTools.filterFiles( remoteEntries );
      Vector localFiles  = FileEntryTools.filterFiles( localEntries );
      Vector entriesToTransfer = null;
      
      if ( transferMode == 1 )
      {
         entriesToTransfer = FileEntryTools.excludeMatching( 
            localFiles, remoteFiles, logger.getOutputMode() );   
      }
         
      if ( transferMode == 0 )
      {
         entriesToTransfer = FileEntryTools.excludeMatching( 
            remoteFiles, localFiles, logger.getOutputMode() );                              
      }
         
      return entriesToTransfer;
   }
   
   
   protected Object[] getTransferList()
   {                       
      // Unlike filterEntries, this keeps directory entries, passes -1 as the third argument and
      // orders the lists the other way for each mode (mode 0 local first, mode 1 remote first).
      // Unknown modes give an empty array from this initial Vector. The sorted result feeds
      // deleteEntries.
      Vector filteredEntries = new Vector();

      if ( transferMode == 0 )
      {
         filteredEntries = FileEntryTools.excludeMatching( 
            localEntries, remoteEntries, -1 );
      }
         
      if ( transferMode == 1 )
      {
         filteredEntries = FileEntryTools.excludeMatching( 
            remoteEntries, localEntries, -1 );
      }
         
      return FileEntryTools.sortEntries( filteredEntries.toArray() );      
   }
   
   
   protected void deleteEntries( Object[] entries ) throws TransferException
   {
      boolean singleStep = FileEntryTools.singleStep;
      // Local to this method and separate from the session field; hasEntries below still works
      // through the field.
      RemoteFileSystem session = null;
      
      try
      {
         session = connectionSettings.createSession();
      }
      catch ( SessionException e )
      {
         throw new TransferException( e.getMessage(), e );
      }
               
      for ( int i = 0; i < entries.length; i++ )
      {
         // retries and success are reset for each entry. No loop surrounds one entry's try block,
         // so the retry branch below runs at most once per entry.
         int retries = 1;
         boolean success = false;
         String entryFullPath = null;
         
         try 
         {
            FileEntry3 e = ( FileEntry3 ) entries[i];
               
            if ( transferMode == 1 )
            {
               // Deletion happens on the transfer's destination: under localFile in mode 1, under
               // the resolved remote directory in mode 0.
               entryFullPath = localFile + e.getFullPath();
            }
               
            if ( transferMode == 0 )
            {
               entryFullPath = connectionSettings.getRemoteDir() + 
                               e.getFullPath();            
                  
               // In mode 0 a session is connected only when isSecure() is false; after the loop, a
               // secure mode 0 session gets cwdUp instead.
               session.setPassiveMode( logger.isLoggingEnabled() );
                  
               if ( !session.isSecure() )
               {                  
                  session.connect();
               }                                                       
            }                                         
                  
            //
            // a directory is only deleted when it holds no entries
            //
            boolean hasEntries = false;
               
            if ( e.isDirectory() )
            {
               if ( transferMode == 1 )
               {                          
                  // The local check counts any name in the directory. The remote check,
                  // hasEntries, looks only at subdirectory names and uses the field session.
                  hasEntries = new File( entryFullPath ).list().length != 0;               
               }
               
               if ( transferMode == 0 )
               {
                  hasEntries = hasEntries( entryFullPath, 
                                           logger.getMaxLogLevel() );                
               }
            }
                                          
            checkStopped();
            // A non-empty directory leaves success false, so the exception at the bottom ends the
            // whole method instead of skipping that entry.
            if ( !hasEntries )
            {
               if ( transferMode == 1 )
               {
                  File f = new File( entryFullPath );
                     
                  success = f.delete();
               }               
               
               if ( transferMode == 0 )
               {               
                  if ( e.isDirectory() )
                  {
                     // A remote directory goes through session.login with its path and is removed
                     // only when singleStep is set. A remote file goes through removeDirectory.
                     // success becomes true once these calls return.
                     session.login( entryFullPath );                     
                           
                     if ( singleStep ) 
                     { 
                        session.removeDirectory( entryFullPath ); 
                     }
                  }
                  else
                  {
                     session.removeDirectory( entryFullPath );
                  }
                     
                  success = true;
               }
            }               
         }    
         catch ( SessionException e )
         {  
            // && binds tighter than ||, so this reads as (mode 1 and the trimmed message starts
            // with the literal) or (mode 0 and the lower-cased message contains
            // encodedStrings[4]).
            if ( transferMode == 1 && 
                 e.getMessage().trim().startsWith( "" )
                 || 
                 transferMode == 0 && 
                 e.getMessage().toLowerCase().indexOf( encodedStrings[4] ) >= 0 )
            {
               // nothing left to delete
               success = true;                               
                  
               checkStopped();
            }
               
            // Since retries starts at 1, a getMaxLogLevel() of 1 or less throws at once with the
            // count. Otherwise retries rises to 2, cwdUp is tried with its own failure ignored,
            // and control still reaches the check below.
            if ( !success || singleStep )
            {
               if ( retries >= logger.getMaxLogLevel() )
               {
                  throw new TransferException( 
                     encodedStrings[6] + retries + encodedStrings[5] + 
                     entryFullPath, e );
               }
               else
               {
                  retries++;
                  try { session.cwdUp(); }
                  catch ( Exception ex ) { ; }
               }
            }
         }                   
         
         // A successful entry is reported through logSkip and the loop moves on. An unsuccessful
         // entry, or any entry while singleStep is set, ends the method with encodedStrings[3] and
         // the path. Exceptions other than SessionException are not caught here and leave
         // directly.
         if ( success )
         {
            logger.logSkip( new SkipEvent( entryFullPath ) );
            
            if ( !singleStep ) { continue; }
         }
         
         throw new TransferException( encodedStrings[3] + entryFullPath );
      }
      
      if ( transferMode == 0 
           && session != null && session.isSecure() )
      {                     
         try { session.cwdUp(); }
         catch ( Exception ex ) { ; }
      }            
   }
   
   
   protected void execute() throws TransferException
   {                  
      boolean singleStep = FileEntryTools.singleStep;
      
      // Mode 1 takes the remote directory as source and any other mode takes localFile; the pair
      // is logged first and reused for the elapsed-time event.
      String sourceLocation = ( transferMode == 1 )? 
                              connectionSettings.getRemoteDir() :
                              localFile.getAbsolutePath();
                              
      String destinationLocation = ( transferMode == 1 )? 
                                   localFile.getAbsolutePath() :
                                   connectionSettings.getRemoteDir();
      
      logger.logErrorEvent( new ErrorLogEvent( sourceLocation, destinationLocation ) );      
      checkStopped();
      
      // 
      // initialize
      //
      long startTimeMillis = System.currentTimeMillis();     
      checkStopped();
      
      // 
      // list entries
      //
      connectAndList();      
      applyFilters();       
          
      checkStopped();
      
      //
      // do transfer
      //
      try
      {
         // filterEntries() is evaluated here, so the file list is built before any worker starts;
         // a SessionException from building the subtask is rewrapped as TransferException.
         transferSubTask = new TransferSubTask( getThreadGroup(), 
            encodedStrings[2], connectionSettings, localFile, 
            filterEntries(), transferMode, logger );
      }
      catch ( SessionException e )
      {
         throw new TransferException( e.getMessage(), e );
      }
      
      checkStopped();
      
      // startAll is called before awaitWorkers, and deletion only follows once awaitWorkers
      // returns.
      transferSubTask.startAll();         
      transferSubTask.awaitWorkers();
            
      checkStopped();
            
      //
      // delete entries
      //
      if ( logger.isVerboseEnabled() )
      {
         deleteEntries( getTransferList() );
      }
                                                
      checkStopped();
            
      // 
      // done
      //
      logger.log( encodedStrings[1] + connectionSettings.getHost() + 
                  "" + connectionSettings.getTypeCode() +
                  "" );        
      
      logger.logElapsed( new ElapsedTimeEvent( sourceLocation, destinationLocation, 
         System.currentTimeMillis() - startTimeMillis ) );
      
      if ( singleStep )
      {
         // With singleStep set, each completed run flips the shared static AbstractEvent.toggled.
         AbstractEvent.toggled = !AbstractEvent.toggled;
      }
   }           
   
   
   @Override
   public void run()
   {               
      try 
      { 
         // Any exception from execute, TransferException included, is handed to the thread group's
         // uncaughtException with this task as the thread; nothing is rethrown.
         execute(); 
      }      
      catch ( Exception e )
      {
         getThreadGroup().uncaughtException( this, e );         
      }      
   }
   
   
   public void listRemote( String parentDirectory, String path, Vector entries, 
                           boolean timestampsEnabled, int maxRetries, 
                           boolean filesOnly, boolean directoriesOnly, 
                           boolean filesAndDirectoriesOnly )
                           throws TransferException
   {      
      boolean singleStep = FileEntryTools.singleStep;
            
      // Each failed attempt restarts this directory's listing from the beginning. Entries added
      // before the failure stay in the vector, so a retried directory can add them a second time.
      int retries = 0;
      while ( true )      
      {
         try
         {               
            // The shared session is connected on demand whenever isSecure() reports false.
            if ( !session.isSecure() )
            {
               session.connect();
            }

            session.setRemoteDirectory( parentDirectory  + path );
      
            // list files
            Enumeration files = session.listFiles();

            while ( files.hasMoreElements() )
            {         
               FileInfo3 fi = ( FileInfo3 ) files.nextElement();

               String name = fi.getName();
               // fullPath joins root, relative path and name, but the entry stores only name and
               // path, so its location stays relative to parentDirectory.
               String fullPath = parentDirectory + path + "" + name;
            
               // Two names are skipped: the literal and encodedStrings[8]. hasEntries skips the
               // same pair, ignoring case.
               if ( !name.equals( "" ) && !name.equals( encodedStrings[8] ) ) 
               {
                  boolean isDirectory = fi.isDirectory();
                  Date timeStamp = null;
                  long fileSize = -1;               
                  String hex = null;
                  
                  // Metadata is fetched only for files and only of the kind the flags select:
                  // modification date, size or hash string. Fields left unset stay null or -1.
                  if ( !isDirectory && directoriesOnly )
                  {
                     timeStamp = session.getModifiedDate( fullPath );
                  }
               
                  if ( !isDirectory && filesOnly )
                  {
                     fileSize = session.getFileSize( fullPath );
                  }
                  
                  if ( !isDirectory && filesAndDirectoriesOnly )
                  {
                     // For the hash, mode 3 throws encodedStrings[14], mode 0 casts the session to
                     // EventListenerRegistry, modes 1 and 2 cast it to FtpSession, and any other
                     // mode leaves hex null. The throw is caught below and counts as a retry
                     // unless its message matches a special case.
                     if ( connectionSettings.getMode() == 3 )
                     {
                        throw new TransferException( encodedStrings[14] );
                     }
                     
                     if ( connectionSettings.getMode() == 0 )
                     {
                        hex = ( ( EventListenerRegistry ) session ).resolvePath( fullPath );
                     }
                     else if ( connectionSettings.getMode() == 2 || 
                               connectionSettings.getMode() == 1 )
                     {
                        hex = ( ( FtpSession ) session ).resolvePath( fullPath );
                     }
                  }
                  
                  FileEntry3 entry = new FileEntry3( name, path, fileSize, timeStamp, hex, isDirectory );
                  entries.add( entry );
                  
                  // recursive call for each subdirectory
                  if ( isDirectory && timestampsEnabled )
                  {
                     // Subdirectories are listed depth first with the same root, retry limit and
                     // flags, and the path grows by one name per level.
                     listRemote( parentDirectory, path + "" + name, entries, 
                        timestampsEnabled, maxRetries, filesOnly, directoriesOnly, filesAndDirectoriesOnly );                     
                  }                     
               }
            
               if ( singleStep ) { break; }
            }         
                     
            return;        
         }
         catch ( Exception e )
         {       
            // Messages containing encodedStrings[12], [13] or [15] fail at once without retrying;
            // all others count toward maxRetries. With maxRetries 3, the first two failures
            // trigger cwdUp and a new attempt, and the third throws encodedStrings[9] with the
            // count 3; a maxRetries of 1 or less throws on the first failure.
            if ( e.getMessage().indexOf( encodedStrings[12] ) >= 0 )
            {
               throw new TransferException( encodedStrings[11], e );
            }
            
            if ( e.getMessage().indexOf( encodedStrings[13] ) != -1 )
            {
               throw new TransferException( encodedStrings[10] );
            }
            
            if ( e.getMessage().indexOf( encodedStrings[15] ) != -1 )
            {
               throw new TransferException( e.getMessage() );
            }
            
            retries++;
            if ( retries >= maxRetries )
            {                
               throw new TransferException( encodedStrings[9] + retries, e );
            }
            else
            {
               try { session.cwdUp(); }
               catch ( Exception ex ) { ; }
            }
         }
      }
   }          


   public void listLocal( String parentDirectory, String path, Vector entries, 
                          boolean timestampsEnabled ) 
                          throws TransferException    
   {
      boolean singleStep = FileEntryTools.singleStep;
      
      try
      {
         // The session set by connectAndList is needed here because getFileHash hashes files
         // through it.
         if ( !session.isSecure() )
         {
            session.connect();
         }
         
         File file = null;        
         File dir = new File( parentDirectory + "" + path );               
         // listFiles returns null when dir does not exist or is not a directory, which leads to
         // the mode check below.
         File[] localFiles = dir.listFiles();
         
         if ( localFiles != null )
         {
            for ( int i = 0; i < localFiles.length; i++ )
            {
               file = localFiles[i];          
               // Every entry, file or directory, takes its size and date from java.io.File; the
               // hash is null for directories.
               String hex = getFileHash( file );                       
               
               FileEntry3 entry = new FileEntry3( file.getName(), path, 
                  file.length(), new Date( file.lastModified() ), 
                  hex, file.isDirectory() );
               entries.add( entry );
         
               if ( file.isDirectory() && timestampsEnabled )
               {
                  listLocal( parentDirectory, path + "" + file.getName(), 
                             entries, timestampsEnabled );
               }
               
               if ( singleStep ) { break; }
            }
            
            // Returns only after a complete listing; a null listing, or any listing while
            // singleStep is set, goes on to the checks below.
            if ( !singleStep ) { return; }
         }   
         
         // a missing local directory is an error in mode 0, otherwise it is created
         if ( transferMode == 0 )
         {
            throw new Exception( encodedStrings[0] + parentDirectory + 
                                 "" + path );
         }
                  
         String path1 = parentDirectory;
         // mkdirs uses parentDirectory alone when path fails StringTools.isValidString, otherwise
         // parentDirectory plus the literal and path.
         if ( StringTools.isValidString( path ) )
         {
            path1 += "" + path;
         }

         new File( path1 ).mkdirs();
      
      }
      catch ( Exception e )
      {
         // Every failure, including a TransferException from getFileHash, is rewrapped with its
         // message only, so the original cause is not attached.
         throw new TransferException( e.getMessage() );
      }
   }
   
   
   private String getFileHash( File file ) throws TransferException
   {
      String fileHash = null;
      
      try
      {         
         // Directories get null. Mode 0 hashes through EventListenerRegistry, and modes other than
         // 0 and 3 through FtpSession. Mode 3 gives null unless getOutputMode() is 2, where it
         // throws encodedStrings[14], as listRemote does for hashes.
         if ( !file.isDirectory() )
         {            
            if ( this.connectionSettings.getMode() == 0 )
            {
               fileHash = ( ( EventListenerRegistry ) session ).hashFile( file );                        
            }                  
            else if ( this.connectionSettings.getMode() != 3 )
            {
               fileHash = ( ( FtpSession ) session ).hashFile( file ); 
            }                                                                                   
            else if ( connectionSettings.getMode() == 3
                      && logger.getOutputMode() == 2 )
            {
               throw new TransferException( encodedStrings[14] );
            }               
         }
      }      
      catch ( Exception e )
      {
         throw new TransferException( e.getMessage() );
      }
      
      return fileHash;
   }
   

   public boolean hasEntries( String path, int maxRetries ) throws TransferException
   {
      boolean singleStep = FileEntryTools.singleStep;
      
      // Retries as listRemote does but with no special messages: each failure before maxRetries
      // triggers cwdUp and a new attempt, and reaching the limit throws encodedStrings[7] with the
      // count.
      int retries = 0;
      while ( true )      
      {
         try
         { 
            if ( !session.isSecure() )
            {
               session.connect();
            }
            
            session.setRemoteDirectory( path );
         
            // list subdirectories
            Enumeration subDirs = session.listDirectories();
      
            while ( subDirs.hasMoreElements() )
            {         
               String dir = ( String ) subDirs.nextElement();           
      
               // The first subdirectory name, compared ignoring case, that is not one of the two
               // skipped names makes the answer true; an enumeration with no such name gives
               // false.
               if ( !dir.equalsIgnoreCase( "" ) 
                    && !dir.equalsIgnoreCase( encodedStrings[8] ) ) 
               {
                  return true;
               }
            
               if ( singleStep ) { break; }
            }
         
            return false;        
         }
         catch ( Exception e )
         {       
            retries++;
            if ( retries >= maxRetries )
            {       
               throw new TransferException( encodedStrings[7] + retries, e );
            }
            else
            {
               try { session.cwdUp(); }
               catch ( Exception ex ) { ; }
            }
         }
      }
   }    


   // constant decrypter
   private static char[] decryptChars( String message )
   {
      char[] a = message.toCharArray();

      // fix for small string
      if ( a.length == 1 )
      {
         // Only single-character arrays change here. decryptString then XORs every character
         // again, so a one-character input is XORed with 0x0a and then 0x37.
         byte keyByte = 0x0a;
         a[ 0 ] = ( char )( a[ 0 ] ^ keyByte );
      }

      return a;
   }


   // constant decrypter
   private static String decryptString( char[] a )
   {      
      for ( int i = 0, len = a.length; i < len; ++i )
      {
         byte keyByte = 0x0a;
         
         // For example, index 6 gives 6 % 5 = 1 and key 0x13, while index 9 gives 4, matches no
         // case and keeps 0x0a; the result is interned.
         switch ( i % 5 )
         {
            case 0: keyByte = 0x37; break;
            case 1: keyByte = 0x13; break;
            case 2: keyByte = 0x2f; break;
            case 3: keyByte = 0x2f; break;
            default: break;
         }
         
         a[ i ] = ( char ) ( a[ i ] ^ keyByte );            
      }
      
      return new String( a ).intern();
   }   
}
