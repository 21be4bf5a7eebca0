/*
 * Resolves an ORMLite Dao for a given entity class, using raw types.
 */
package self.tutorial.english.app.interfaces;

import com.j256.ormlite.dao.Dao;

public interface IDictionaryService {
	
	Dao resolveDao(Class clazzName);

}
