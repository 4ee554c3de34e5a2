package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.AccountTemplate;

/** Gives the account templates of a domain. */
public interface AccountTemplatesProvider {
  AccountTemplate[] getTemplates();
}
