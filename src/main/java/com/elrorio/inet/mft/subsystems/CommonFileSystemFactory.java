/*
 * Builds a composite file system for a user from the account's descriptors and, if there is a
 * group, the group's. Account descriptors come first, and a group descriptor is added only if no
 * descriptor already present resolves to the same path. Each descriptor becomes a file through a
 * FileFactory that holds the login and password; a descriptor that fails is logged and left out.
 * With setRootFirst, the root file is moved to the front, and if there is no root file, creation
 * fails.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.CompositeFileSystem;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonFileSystemFactory
    implements FileSystemFactory {

  /**
   * Used when there is no group, so the merge loop runs zero times.
   */
  private static final VirtualFileDescriptor EMPTY_FILES[] = new VirtualFileDescriptor[0];

  private final EventContext context;
  private final boolean setRootFirst;
  private final Logger logger;

  public CommonFileSystemFactory(EventContext context,
                                 boolean setRootFirst) {
    Assert.notNull(context);
    this.context = context;
    this.setRootFirst = setRootFirst;
    // The logger name comes from the strings table.
    logger = Logger.getLogger(strings[0]);
  }

  /**
   * Defaults to putting the root file first.
   */
  public CommonFileSystemFactory(EventContext context) {
    this(context, true);
  }

  /**
   * A null group adds no descriptors.
   */
  public FileSystem create(Account account, String password, Group group,
                           UnaryFunction<String, String> filter)
      throws FileSystemFactory$CreationException {
    return create(
        account.getResources(),
        group != null ? group.getResources() : EMPTY_FILES,
        account.getLogin(),
        password,
        filter);
  }

  public FileSystem create(VirtualFileDescriptor[] accountFiles,
                           VirtualFileDescriptor[] groupFiles,
                           String login,
                           String password,
                           UnaryFunction<String, String> filter)
      throws FileSystemFactory$CreationException {
    try {
      // Merges, converts, then wraps; any Throwable along the way, including the missing-root
      // exception, is rethrown as CreationException.
      Collection<VirtualFileDescriptor> files = mergeFiles(accountFiles, groupFiles);
      Collection<VirtualFile> virtualFiles = descriptors2files(files,
                                                               new CommonFileSystemFactory$FileFactory(context, filter, login,
                                                                                                       password));
      return new CompositeFileSystem(virtualFiles);
    } catch (Throwable e) {
      throw new FileSystemFactory$CreationException(e);
    }
  }

  private Collection<VirtualFileDescriptor> mergeFiles(VirtualFileDescriptor[] accountFiles,
                                                       VirtualFileDescriptor[] groupFiles) {
    // Starts from a list of the account's descriptors, and the group's new ones are appended to
    // it.
    Collection<VirtualFileDescriptor> fileDescriptors = CollectionTools.list(accountFiles);
    for (VirtualFileDescriptor d : groupFiles) {
      if (!descriptorExists(d, fileDescriptors)) {
        fileDescriptors.add(d);
      }
      // When Variables.stopAfterFirst is set, this loop and the other loops in the class stop
      // after their first element.
      if (Variables.stopAfterFirst) {
        break;
      }
    }
    return fileDescriptors;
  }

  private Collection<VirtualFile> descriptors2files(Collection<VirtualFileDescriptor> fileDescriptors,
                                                    CommonFileSystemFactory$FileFactory factory)
      throws Exception {
    List<VirtualFile> result = CollectionTools.newLinkedList();
    for (VirtualFileDescriptor descriptor : fileDescriptors) {
      addFile(descriptor, factory, result);
      if (Variables.stopAfterFirst) {
        break;
      }
    }
    // Ordering runs after every file is built and sees only the files that were created.
    if (setRootFirst) {
      setRootPathFirst(result);
    }
    return result;
  }

  /**
   * A failing descriptor is logged and skipped, so the file system is built from the rest.
   */
  private void addFile(VirtualFileDescriptor descriptor,
                       CommonFileSystemFactory$FileFactory factory,
                       List<VirtualFile> files) {
    try {
      files.add(factory.create(descriptor));
    } catch (Exception e) {
      logError(e);
    }
  }

  /**
   * Moves the first file with a root path to index 0 and keeps the others in order, so [a, /, b]
   * becomes [/, a, b]. If the loop ends without finding a root file, it throws with a message from
   * the strings table.
   */
  private void setRootPathFirst(List<VirtualFile> files)
      throws Exception {
    for (int i = 0; i < files.size(); i++) {
      VirtualFile vf = files.get(i);
      if (PathUtils.isRoot(vf.getPath())) {
        files.remove(i);
        files.add(0, vf);
        return;
      }
      if (Variables.stopAfterFirst) {
        break;
      }
    }
    throw new Exception(strings[1]);
  }

  private boolean descriptorExists(final VirtualFileDescriptor fd,
                                   Collection<VirtualFileDescriptor> fileDescriptors) {
    // Both paths are resolved the same way against an empty base before they are compared.
    final String path = PathUtils.resolve(PathUtils.empty(), fd.getPath());
    for (VirtualFileDescriptor otherFd : fileDescriptors) {
      if (PathUtils.resolve(PathUtils.empty(), otherFd.getPath()).equals(path)) {
        return true;
      }
      if (Variables.stopAfterFirst) {
        break;
      }
    }
    // Also false for an empty collection.
    return false;
  }

  private void logError(Exception e) {
    if (!logger.isLoggable(Level.WARNING)) {
      return;
    }
    // Logs the exception with a fixed message that carries no descriptor details.
    logger.log(Level.WARNING, strings[2], e);
  }

  /**
   * Index 0 is the logger name, 1 the missing-root message and 2 the warning text.
   */
  private static final String[] strings;

  static {
    strings = new String[] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };
  }

  /**
   * A one-character input gets an extra XOR with the key of position 4; inputs of any other length
   * pass through unchanged.
   */
  private static char[] toXorChars(String s) {
    char c[] = s.toCharArray();
    if (c.length == 1) {
      c[0] ^= 0x50;
    }
    return c;
  }

  /**
   * XORs each char with a key chosen by index modulo 5 and interns the result; for example, index
   * 8 gives 8 % 5 = 3 and the fourth key.
   */
  private static String xorDecode(char[] a) {
    final int N = 5;
    //noinspection ConstantConditions
    for (int i = 0, l = a.length; i < l; i++) {
      char x;
      switch (i % N) {
        case 0:
          x = 0x3f;
          break;
        case 1:
          x = 0x3a;
          break;
        case 2:
          x = 0x11;
          break;
        case 3:
          x = 0x6e;
          break;
        default:
          x = 0x50;
          break;
      }
      a[i] ^= x;
    }
    return new String(a).intern();
  }

}
