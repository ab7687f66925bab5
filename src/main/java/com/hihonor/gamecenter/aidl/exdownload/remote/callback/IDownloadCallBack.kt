/*
 * Carries the download service's three reports back to the caller across processes. The Stub
 * decodes each transaction code into onConnSuccess, onFail or onPublish. Every Proxy method goes
 * through call, which writes the interface token, lets the method append its arguments and sends
 * the transaction. Codes and argument order on both sides must stay in step.
 */
package com.hihonor.gamecenter.aidl.exdownload.remote.callback

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import com.hihonor.gamecenter.externalservice.downloader.ExDownloadInfoTransfer

/**
 * AIDL contract (written by hand) through which the game center's external download service reports
 * to the SDK: the connection, failures and download progress.
 */
interface IDownloadCallBack : IInterface {
    fun onConnSuccess(code: Int)

    fun onFail(pkgName: String?, errorCode: Int)

    fun onPublish(transfer: ExDownloadInfoTransfer?)

    abstract class Stub : Binder(), IDownloadCallBack {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        // Every handled report falls through to the same writeNoException and true at the end.
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            when (code) {
                INTERFACE_TRANSACTION -> {
                    reply?.writeString(DESCRIPTOR)
                    return true
                }
                TRANSACTION_ON_CONN_SUCCESS -> {
                    data.enforceInterface(DESCRIPTOR)
                    onConnSuccess(data.readInt())
                }
                TRANSACTION_ON_FAIL -> {
                    data.enforceInterface(DESCRIPTOR)
                    // The read order, package name then error code, matches the write order in
                    // Proxy.onFail.
                    onFail(data.readString(), data.readInt())
                }
                TRANSACTION_ON_PUBLISH -> {
                    data.enforceInterface(DESCRIPTOR)
                    // A leading int says whether a transfer follows: 0 gives a null transfer and
                    // any other value reads one, as Proxy.onPublish writes it.
                    val transfer = if (data.readInt() != 0) {
                        ExDownloadInfoTransfer.CREATOR.createFromParcel(data)
                    } else null
                    onPublish(transfer)
                }
                else -> return super.onTransact(code, data, reply, flags)
            }
            reply?.writeNoException()
            return true
        }

        private class Proxy(private val remote: IBinder) : IDownloadCallBack {
            override fun asBinder(): IBinder = remote

            override fun onConnSuccess(code: Int) = call(TRANSACTION_ON_CONN_SUCCESS) { it.writeInt(code) }

            override fun onFail(pkgName: String?, errorCode: Int) = call(TRANSACTION_ON_FAIL) {
                it.writeString(pkgName)
                it.writeInt(errorCode)
            }

            override fun onPublish(transfer: ExDownloadInfoTransfer?) = call(TRANSACTION_ON_PUBLISH) {
                if (transfer != null) {
                    it.writeInt(1)
                    transfer.writeToParcel(it, 0)
                } else {
                    it.writeInt(0)
                }
            }

            /**
             * Flags 0 make each report a blocking two-way call. readException rethrows an
             * exception the receiving side wrote, and both parcels are recycled in any case.
             */
            private fun call(code: Int, write: (Parcel) -> Unit) {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    write(data)
                    remote.transact(code, data, reply, 0)
                    reply.readException()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }
        }

        companion object {
            const val DESCRIPTOR = "com.hihonor.gamecenter.aidl.exdownload.remote.callback.IDownloadCallBack"
            /**
             * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order, so reordering
             * them breaks the pairing with the other side.
             */
            const val TRANSACTION_ON_CONN_SUCCESS = FIRST_CALL_TRANSACTION
            const val TRANSACTION_ON_FAIL = FIRST_CALL_TRANSACTION + 1
            const val TRANSACTION_ON_PUBLISH = FIRST_CALL_TRANSACTION + 2

            @JvmStatic
            fun asInterface(obj: IBinder?): IDownloadCallBack? {
                if (obj == null) return null
                val local = obj.queryLocalInterface(DESCRIPTOR)
                // Inside the same process the Stub is used directly.
                if (local is IDownloadCallBack) return local
                return Proxy(obj)
            }
        }
    }
}
