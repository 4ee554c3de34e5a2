/*
 * Turns virtual file descriptors into virtual files by visiting them. A local descriptor is
 * rebuilt, its real path is passed through the filter, and its directory is created when the
 * descriptor asks for it. A remote descriptor is looked up by name through the event context and
 * paired with the resource pool. The login and password given at construction are set on any found
 * resource that uses credentials. Any failure inside a visit is wrapped in a VisitorException.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.resources.FindResourceRequest;
import com.elrorio.inet.mft.resources.GetResourcePoolRequest;
import com.elrorio.inet.mft.resources.RemoteFile;
import com.elrorio.inet.mft.resources.RemoteResourceDescriptor;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor$Visitor;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptorVisitor;
import com.elrorio.util.FileTools;
import com.elrorio.util.Visitable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.resources.ResourcePool;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonFileSystemFactory$FileFactory
    implements VirtualLocalFileDescriptorVisitor,
               VirtualRemoteFileDescriptor$Visitor {

  private final EventContext context;

  private final UnaryFunction<String, String> filter;

  private final String login;

  private final String password;

  private final Logger logger;

  public CommonFileSystemFactory$FileFactory(EventContext context,
                                             UnaryFunction<String, String> filter,
                                             String login, String password) {
    this.context = context;
    this.filter = filter;
    this.login = login;
    this.password = password;
    // The logger name comes from the strings table.
    logger = Logger.getLogger(strings[1]);
  }

  /**
   * The descriptor's accept picks which handle overload runs, and its result is cast back to
   * VirtualFile.
   */
  public VirtualFile create(VirtualFileDescriptor descriptor)
      throws Exception {
    return (VirtualFile) descriptor.accept(this);
  }

  public VirtualFile handle(VirtualLocalFileDescriptor fileDescriptor)
      throws Visitable.VisitorException {
    try {
      VirtualLocalFileDescriptor copy = new VirtualLocalFileDescriptor(fileDescriptor);
      setupRealPath(copy);
      LocalVirtualFile file = new LocalVirtualFile(copy);
      return file;
    } catch (Exception e) {
      throw new Visitable.VisitorException(e);
    }
  }

  public VirtualFile handle(VirtualRemoteFileDescriptor fileDescriptor)
      throws Visitable.VisitorException {
    try {
      // The pool is requested from the context anew for every remote file and handed to RemoteFile
      // together with the found descriptor.
      ResourcePool pool = new GetResourcePoolRequest(context).fire().getPool();
      RemoteResourceDescriptor rrd = getRemoteDescriptor(fileDescriptor);
      return new RemoteFile(fileDescriptor, rrd, pool, "");
    } catch (Exception e) {
      throw new Visitable.VisitorException(e);
    }
  }

  /**
   * The filter runs before directory creation, so any directory is made at the filtered path.
   */
  private void setupRealPath(VirtualLocalFileDescriptor fd) {
    String path = this.filter.evaluate(fd.getRealPath());
    fd.setRealPath(path);
    createDir(fd, new File(fd.getRealPath()));
  }

  private void createDir(VirtualLocalFileDescriptor fd,
                         File f) {
    // Nothing is done when something already exists at the path or the descriptor does not ask for
    // creation.
    if (f.exists() || !fd.getCreateIfNotExists()) {
      return;
    }
    try {
      FileTools.createDirectory(f);
    } catch (Exception e) {
      logErrorCreatingDirectory(fd, e);
    }
  }

  private RemoteResourceDescriptor getRemoteDescriptor(VirtualRemoteFileDescriptor fileDescriptor)
      throws Exception {
    // Looks up the resource by the descriptor's name; a null result becomes an exception whose
    // message carries that name.
    RemoteResourceDescriptor rrd = (RemoteResourceDescriptor) new FindResourceRequest(
        this.context,
        fileDescriptor.getName()).fire()
        .getResourceDescriptor();
    if (rrd == null) {
      throw new Exception(
          String.format(strings[2], fileDescriptor.getName()));
    }
    // The credentials are set on the result of copy(), not on the descriptor the lookup returned.
    if (rrd.getUsingCredentials()) {
      rrd = rrd.copy();
      rrd.setUsername(this.login);
      rrd.setPassword(this.password);
    }
    return rrd;
  }

  private void logErrorCreatingDirectory(VirtualLocalFileDescriptor fileDescriptor,
                                         Exception e) {
    // Skips building the message when warnings are filtered out.
    if (!this.logger.isLoggable(Level.WARNING)) {
      return;
    }
    // The template receives the real path first and the virtual path second.
    this.logger.log(Level.WARNING,
                    String.format(strings[0], fileDescriptor.getRealPath(),
                                  fileDescriptor.getPath()),
                    e);
  }

  /**
   * Index 0 is the directory warning template, 1 is the logger name and 2 is the missing-resource
   * template.
   */
  private static final String[] strings;

  static {
    strings = new String[] {
        xorDecode(
            toXorChars("")),
        xorDecode(
            toXorChars("")),
        xorDecode(
            toXorChars("")),
    };
  }

  /**
   * A one-character input gets an extra XOR with the key of position 4; inputs of any other length
   * pass through unchanged.
   */
  private static char[] toXorChars(String s) {
    char c[] = s.toCharArray();
    if (c.length == 1) {
      c[0] ^= 0x66;
    }
    return c;
  }

  /**
   * XORs each char with a key chosen by index modulo 5 and interns the result; for example, index
   * 6 gives 6 % 5 = 1 and the second key.
   */
  private static String xorDecode(char[] a) {
    final int N = 5;
    //noinspection ConstantConditions
    for (int i = 0, l = a.length; i < l; i++) {
      char x;
      switch (i % N) {
        case 0:
          x = 0x11;
          break;
        case 1:
          x = 0x7d;
          break;
        case 2:
          x = 0x6;
          break;
        case 3:
          x = 0x45;
          break;
        default:
          x = 0x66;
          break;
      }
      a[i] ^= x;
    }
    return new String(a).intern();
  }

}
