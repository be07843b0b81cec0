/*
 * Lazily builds one shared DAOFactory and, through it, one OBDDAO on the application context; both
 * getters are synchronized, so concurrent first calls still create a single instance.
 */
package cn.obtezo.driverassister.database;

import cn.obtezo.driverassister.model.ObtezoApplication;

/**
 * Hands out the app's data access objects.
 */
public class DAOFactory {
	private static DAOFactory mInstance = null;
	private OBDDAO mOBDDao = null;

	public static synchronized DAOFactory getInstance() {
		if (mInstance == null) {
			mInstance = new DAOFactory();
		}
		return mInstance;
	}

	public synchronized OBDDAO getOBDDao() {
		if (mOBDDao == null) {
			mOBDDao = new OBDDAO(ObtezoApplication.getInstance());
		}
		return mOBDDao;
	}
}
