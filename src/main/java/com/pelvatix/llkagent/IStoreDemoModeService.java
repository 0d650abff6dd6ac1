/*
 * Declares a Binder interface of four home-screen and data-population calls, with a Stub that
 * turns incoming transactions into calls on those methods. Each transaction code is a fixed offset
 * from FIRST_CALL_TRANSACTION, and the caller has to send the same descriptor and numbering. For
 * each call the Stub writes a no-exception header followed by the single result, so the caller
 * reads the header before the value.
 */
package com.pelvatix.llkagent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStoreDemoModeService extends IInterface {
    String getHomeScreen() throws RemoteException;
    boolean restoreHomeScreen() throws RemoteException;
    boolean setDataPopulation(String dataPopulation) throws RemoteException;
    boolean setHomeScreen(String homeScreen) throws RemoteException;

    public abstract static class Stub extends Binder implements IStoreDemoModeService {
        private static final String DESCRIPTOR = "com.pelvatix.llkagent.IStoreDemoModeService";

        /**
         * The numbering does not follow declaration order: setHomeScreen is offset 1 and
         * setDataPopulation is offset 3, and any client must use these same values.
         */
        static final int TRANSACTION_getHomeScreen = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setHomeScreen = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_restoreHomeScreen = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setDataPopulation = (IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * Attaching the interface under DESCRIPTOR lets an in-process caller's queryLocalInterface
         * return this object directly instead of going through a parcel.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes must start with the descriptor, so system codes such as
            // INTERFACE_TRANSACTION skip this check, while a wrong descriptor on a user call
            // throws before any method runs.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Answers an interface-descriptor query with the descriptor string alone, with no
                // exception header.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getHomeScreen: {
                    String _result = this.getHomeScreen();
                    // An exception thrown by getHomeScreen propagates before this header is
                    // written, so the header appears only in front of a real result.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setHomeScreen: {
                    String _arg0;
                    _arg0 = data.readString();
                    // Fails the call if the parcel holds more data after the single string
                    // argument.
                    data.enforceNoDataAvail();
                    boolean _result = this.setHomeScreen(_arg0);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_restoreHomeScreen: {
                    boolean _result = this.restoreHomeScreen();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_setDataPopulation: {
                    String _arg0;
                    _arg0 = data.readString();
                    // Same trailing-data check as setHomeScreen, applied after the one string
                    // argument.
                    data.enforceNoDataAvail();
                    boolean _result = this.setDataPopulation(_arg0);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                default: {
                    // Unknown codes fall back to Binder's default handling, which answers system
                    // transactions and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
