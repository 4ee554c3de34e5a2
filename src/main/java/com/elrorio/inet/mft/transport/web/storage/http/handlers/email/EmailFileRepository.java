/*
 * Keeps EmailFileDescriptors in an in-memory map keyed by id. The map is loaded once from a
 * DataFile in the constructor and written back as a list by store. add changes only the map, while
 * each get first removes expired entries and rewrites the file. load also accepts descriptors of
 * the same-named class in another package, converting them.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EmailFileRepository {

    private final DataFile repository;
    private final Map cache;
    private final Logger logger;

    /**
     * The map is loaded before the logger is assigned; load does not use the logger, and an
     * IOException from reading propagates to the caller.
     */
    public EmailFileRepository(DataFile repository) throws IOException {
        Assert.notNull(repository);
        this.repository = repository;
        this.cache = this.load();
        this.logger = Logger.getLogger(strings[1]);
    }

    public void add(EmailFileDescriptor descriptor) {
        // A descriptor with an existing id replaces the old entry. Nothing is persisted until
        // store or the next get.
        this.cache.put(descriptor.getId(), descriptor);
    }

    public void addAll(EmailFileDescriptor[] descriptors) {
        int flag = EmailFileDescriptor.breakFlag;


        for(int i = 0; i < descriptors.length; ++i) {
            this.add(descriptors[i]);
            if(flag != 0) {
                break;
            }
        }

    }

    public EmailFileDescriptor get(String id) {
        // Returns null both for an unknown id and for one removed just now as expired.
        this.clearExpired();
        return (EmailFileDescriptor)this.cache.get(id);
    }

    public void store() throws IOException {
        // Writes a snapshot list of the current values, not the map itself.
        this.repository.write(new ArrayList(this.cache.values()));
    }

    private void clearExpired() {
        int flag = EmailFileDescriptor.breakFlag;
        Date now = new Date();
        // Removal goes through the iterator, because removing from the map while iterating it
        // would throw ConcurrentModificationException.
        synchronized(this.cache) {
            Iterator iterator = this.cache.values().iterator();

            while(iterator.hasNext()) {
                // Strict after: an entry expiring at exactly this instant is kept.
                if (now.after(((EmailFileDescriptor) iterator.next()).getExpirationDate())) {
                    iterator.remove();
                }

                if (flag != 0) {
                    break;
                }
            }

            try {
                this.store();
            } catch (IOException e) {
                this.logger.log(Level.WARNING, strings[0], e);
            }

        }
    }

    private Map load() throws IOException {
        int flag = EmailFileDescriptor.breakFlag;
        HashMap map = new HashMap();
        // When reading is not allowed, an empty map is returned and the file is not touched.
        if (! this.repository.readAllowed()) {
            return map;
        }
        Iterator iterator = ((List)this.repository.read()).iterator();

        while(iterator.hasNext()) {
            EmailFileDescriptor descriptor = this.convert(iterator.next());
            // When two records share an id, the later one overwrites the earlier.
            map.put(descriptor.getId(), descriptor);
            if(flag != 0) {
                break;
            }
        }

        return map;
    }

    private EmailFileDescriptor convert(Object o) {
        // A descriptor of the other package's class is copied field by field through the full
        // constructor. Anything else is cast directly, which throws ClassCastException for other
        // types.
        if(o instanceof com.elrorio.inet.mft.transport.web.http.handlers.email.EmailFileDescriptor) {
            com.elrorio.inet.mft.transport.web.http.handlers.email.EmailFileDescriptor descriptor = (com.elrorio.inet.mft.transport.web.http.handlers.email.EmailFileDescriptor)o;
            return new EmailFileDescriptor(descriptor.getId(), descriptor.getScheme(), descriptor.getLogin(), descriptor.getPassword(), descriptor.getPath(), descriptor.getRecipient(), descriptor.getExpirationDate(), descriptor.getSize());
        } else {
            return (EmailFileDescriptor)o;
        }
    }

    /**
     * Computed once at class initialisation by the two helpers below.
     */
    private static final String[] strings = new String[]{decode(toXorChars("")), decode(toXorChars(""))};

    /**
     * Only a one-character string has its character XORed with 4; other lengths are unchanged.
     */
    private static char[] toXorChars(String s) {
    	char[] val = s.toCharArray();
    	if (val.length == 1) val[0] = (char)(val[0] ^ 4);
    	return val;
    }
    
    /**
     * XORs each character in place with a key chosen by index modulo 5 from 66, 28, 80, 26 and 4,
     * then interns the result.
     */
    private static String decode(char[] val) {
    	int j, l;
    	char[] res = val;

    	for(j = 0, l = res.length; l > j; j++) {
    		// calculate key for xor
    		int k;
    		switch (j % 5) {
    		case 0:  k = 66; break;
    		case 1:  k = 28; break;
    		case 2:  k = 80; break;
    		case 3:  k = 26; break;
    		default: k =  4; break;
    		}
    		// decode
    		res[j] = (char)(res[j] ^ k);
    	}
    	return new String(res).intern();
    }
}
