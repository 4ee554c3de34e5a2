package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.AccountTemplate;

/** Takes the account templates of a domain. */
public interface AccountTemplatesSettable {
  void setTemplates(AccountTemplate[] templates);
}
