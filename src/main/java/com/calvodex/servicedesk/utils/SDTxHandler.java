/*
 * The snapshot is taken before execute, so any changes the transaction made are undone when it
 * fails. An Error is not an Exception, so it skips the restore, and on success the snapshot is
 * simply dropped.
 */
package com.calvodex.servicedesk.utils;

import com.adventnet.persistence.DataAccess;

public class SDTxHandler {
	public interface Transaction {
		void execute() throws Exception;
	}

	/**
	 * Runs the transaction; when it throws, the store is put back as it was and the exception goes on.
	 */
	public static void runInTransaction(Transaction tx) throws Exception{
		Object snapshot = DataAccess.snapshot();
		try{
			tx.execute();
		}catch(Exception e){
			DataAccess.restore(snapshot);
			throw e;
		}
	}
}
