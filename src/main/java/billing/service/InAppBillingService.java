/*
 * Describes the billing service's binder interface and both sides of its calls. Stub is the
 * receiving side: onTransact checks the interface token, reads the API version and package name
 * that every call starts with, then that call's own arguments, and writes back either an int or an
 * optional Bundle. Proxy is the sending side: it writes the same layout in the same order and
 * reads the reply. asInterface picks the side for a given binder. Because both sides must agree on
 * transaction codes and argument order, a change to one call has to be made in Stub and Proxy
 * together.
 */
package billing.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The store's in-app billing service interface (the calls this client makes), with the Stub the
 * store implements and the Proxy that reaches it through a binder.
 */
public interface InAppBillingService extends IInterface {

    /**
     * Returns a response code; BillingClient treats 0 as meaning the API version is supported for
     * that type.
     */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) throws RemoteException;

    Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) throws RemoteException;

    Bundle acknowledgePurchase(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) throws RemoteException;

    abstract class Stub extends Binder implements InAppBillingService {
        /**
         * Written first into every request; enforceInterface on the receiving side rejects a
         * parcel that carries any other token.
         */
        public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION, which lets onTransact
         * range-check them. Inserting a call in the middle would shift every later code and break
         * a peer that uses the old numbering.
         */
        static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSkuDetails = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getBuyIntentToReplaceSkus = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getBuyIntentExtraParams = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_acknowledgePurchase = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it when caller
            // and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The service itself when it lives in this process, otherwise a Proxy to it. */
        public static InAppBillingService asInterface(IBinder binder) {
            // A null binder gives a null service, so callers must check the result before using
            // it.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same-process case calls go straight to the object, with no parcels involved.
            if (local instanceof InAppBillingService) {
                return (InAppBillingService) local;
            }
            // A new Proxy is made on every call; it holds only the binder and no other state.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks which interface this binder implements, and it is
            // answered with the descriptor before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the seven calls go to Binder's own handling.
            if (code < TRANSACTION_isBillingSupported || code > TRANSACTION_acknowledgePurchase) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the parcel's token is not DESCRIPTOR, so the reads
            // below only run on a matching request.
            data.enforceInterface(DESCRIPTOR);
            // Every call begins with these two values, in the order Proxy.request writes them, so
            // they are read once here, before each call's own arguments.
            int apiVersion = data.readInt();
            String packageName = data.readString();
            // isBillingSupported is the only call that replies with an int, so it returns before
            // the Bundle path.
            if (code == TRANSACTION_isBillingSupported) {
                int result = isBillingSupported(apiVersion, packageName, data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            Bundle result;
            switch (code) {
                case TRANSACTION_getSkuDetails:
                    // The reads sit inside the argument list, and Java evaluates arguments left to
                    // right, so the argument order must match the order the Proxy wrote them.
                    result = getSkuDetails(apiVersion, packageName, data.readString(), readBundle(data));
                    break;
                case TRANSACTION_getBuyIntent:
                    result = getBuyIntent(apiVersion, packageName, data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_getPurchases:
                    result = getPurchases(apiVersion, packageName, data.readString(), data.readString());
                    break;
                case TRANSACTION_getBuyIntentToReplaceSkus:
                    result = getBuyIntentToReplaceSkus(apiVersion, packageName, data.createStringArrayList(),
                            data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_getBuyIntentExtraParams:
                    result = getBuyIntentExtraParams(apiVersion, packageName, data.readString(), data.readString(),
                            data.readString(), readBundle(data));
                    break;
                // Only acknowledgePurchase can reach default, because the range check and the
                // early return leave just that code.
                default:
                    result = acknowledgePurchase(apiVersion, packageName, data.readString(), readBundle(data));
            }
            // Writing no-exception before the result lets the caller's readException pass and then
            // read the Bundle.
            reply.writeNoException();
            writeBundle(reply, result);
            return true;
        }

        /**
         * A leading int marks presence: 0 stands for null, while 1 is followed by the Bundle's
         * contents. readBundle reverses this.
         */
        static void writeBundle(Parcel parcel, Bundle bundle) {
            if (bundle == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                bundle.writeToParcel(parcel, 0);
            }
        }

        static Bundle readBundle(Parcel parcel) {
            // Any nonzero marker means a Bundle follows.
            return parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
        }

        /** Makes each call a transaction on the service's binder. */
        public static class Proxy implements InAppBillingService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Writes the token and the leading arguments every call has. */
            private Parcel request(int apiVersion, String packageName) {
                // Taken from the parcel pool; call, or the caller's finally block, recycles it
                // after the transaction.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(apiVersion);
                data.writeString(packageName);
                return data;
            }

            /** Sends the request and reads the Bundle the service answers with. */
            private Bundle call(int code, Parcel data) throws RemoteException {
                // Both parcels are recycled in finally, after success or an exception, so a caller
                // must not touch data once it has passed it in.
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes a blocking two-way call: the thread waits here until the
                    // service replies.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply, before any result is
                    // read.
                    reply.readException();
                    return readBundle(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
                Parcel data = request(apiVersion, packageName);
                // This call doesn't go through call, because its reply holds an int rather than a
                // Bundle.
                Parcel reply = Parcel.obtain();
                try {
                    data.writeString(type);
                    remote.transact(TRANSACTION_isBillingSupported, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
                Parcel data = request(apiVersion, packageName);
                data.writeString(type);
                // Written with the presence marker, so a null skusBundle arrives as null.
                writeBundle(data, skusBundle);
                return call(TRANSACTION_getSkuDetails, data);
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
                Parcel data = request(apiVersion, packageName);
                data.writeString(sku);
                data.writeString(type);
                data.writeString(developerPayload);
                return call(TRANSACTION_getBuyIntent, data);
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
                Parcel data = request(apiVersion, packageName);
                data.writeString(type);
                data.writeString(continuationToken);
                return call(TRANSACTION_getPurchases, data);
            }

            @Override
            public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) throws RemoteException {
                Parcel data = request(apiVersion, packageName);
                // Pairs with createStringArrayList on the receiving side.
                data.writeStringList(oldSkus);
                data.writeString(newSku);
                data.writeString(type);
                data.writeString(developerPayload);
                return call(TRANSACTION_getBuyIntentToReplaceSkus, data);
            }

            @Override
            public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) throws RemoteException {
                Parcel data = request(apiVersion, packageName);
                data.writeString(sku);
                data.writeString(type);
                data.writeString(developerPayload);
                writeBundle(data, extraParams);
                return call(TRANSACTION_getBuyIntentExtraParams, data);
            }

            @Override
            public Bundle acknowledgePurchase(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) throws RemoteException {
                Parcel data = request(apiVersion, packageName);
                data.writeString(purchaseToken);
                writeBundle(data, extraParams);
                return call(TRANSACTION_acknowledgePurchase, data);
            }
        }
    }
}
