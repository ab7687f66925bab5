/*
 * Carries one download call across processes: the Stub runs on the serving side and decodes
 * transactions into download, while the Proxy runs on the calling side and encodes them.
 * asInterface picks between the two. Both sides must use the same order: interface token, request
 * parcel, callback binder.
 */
package com.hihonor.gamecenter.aidl.exdownload.remote

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import com.hihonor.gamecenter.aidl.exdownload.remote.callback.IDownloadCallBack
import com.hihonor.gamecenter.externalservice.downloader.ExDownloadRequest

/**
 * AIDL contract (written by hand) of the game center's external download service: takes a download
 * request and reports through the given [IDownloadCallBack].
 */
interface IExDownloadService : IInterface {
    fun download(request: ExDownloadRequest, callBack: IDownloadCallBack)

    abstract class Stub : Binder(), IExDownloadService {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            when (code) {
                INTERFACE_TRANSACTION -> {
                    reply?.writeString(DESCRIPTOR)
                    return true
                }
                TRANSACTION_DOWNLOAD -> {
                    data.enforceInterface(DESCRIPTOR)
                    // The request is read with no leading presence flag, which matches
                    // Proxy.download writing it directly.
                    val request = ExDownloadRequest.CREATOR.createFromParcel(data)
                    val callBack = IDownloadCallBack.Stub.asInterface(data.readStrongBinder())
                        ?: return false
                    download(request, callBack)
                    reply?.writeNoException()
                    return true
                }
            }
            // Unknown codes fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags)
        }

        private class Proxy(private val remote: IBinder) : IExDownloadService {
            override fun asBinder(): IBinder = remote

            override fun download(request: ExDownloadRequest, callBack: IDownloadCallBack) {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    request.writeToParcel(data, 0)
                    data.writeStrongBinder(callBack.asBinder())
                    // Flags 0 make a two-way call, so this blocks until the service has run
                    // download and replied.
                    remote.transact(TRANSACTION_DOWNLOAD, data, reply, 0)
                    // Rethrows an exception the serving side wrote into the reply.
                    reply.readException()
                } finally {
                    reply.recycle()
                    // Both parcels go back to the pool even when transact or readException throws.
                    data.recycle()
                }
            }
        }

        companion object {
            const val DESCRIPTOR = "com.hihonor.gamecenter.aidl.exdownload.remote.IExDownloadService"
            const val TRANSACTION_DOWNLOAD = FIRST_CALL_TRANSACTION

            @JvmStatic
            fun asInterface(obj: IBinder?): IExDownloadService? {
                if (obj == null) return null
                val local = obj.queryLocalInterface(DESCRIPTOR)
                // Within the serving process the Stub itself is returned, so calls skip parceling.
                if (local is IExDownloadService) return local
                return Proxy(obj)
            }
        }
    }
}
