/*
 * Carries an error code and message across process boundaries as a Parcelable. The companion
 * object holds the known codes and two factory methods. When no message is given, the factories
 * fill one in from a fixed table of service codes. writeToParcel and the nested Creator must read
 * and write the same fields in the same order. CREATOR is the static entry point Android uses to
 * rebuild an instance.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import android.os.Parcel
import android.os.Parcelable

import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode

/**
 * errorCode defaults to FAIL (-1), while message is non-null and has no default.
 */
class ApiException(
    val errorCode: Int = FAIL,
    val message: String,
) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "exception errorCode=$errorCode, message=$message"
    }

    /**
     * Writes the Int first and then the String; createFromParcel reads them back in exactly this
     * order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(errorCode)
        out.writeString(message)
    }

    class Creator : Parcelable.Creator<ApiException> {
        override fun createFromParcel(parcel: Parcel): ApiException {
            // readString()!! throws NullPointerException if the parcel holds a null string at this
            // position.
            return ApiException(
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ApiException?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        const val SUCCESS = 0
        const val FAIL = -1
        const val CANCEL = 2
        const val ARGUMENTS_INVALID = 3

        /**
         * These four codes are read from ErrorCode when the companion initializes, so they are not
         * compile-time constants.
         */
        @JvmField
        val SERVICE_ERROR_BIND_SERVICE = ErrorCode.SERVICE_ERROR_BIND_SERVICE.code

        @JvmField
        val SERVICE_ERROR_SERVICE_DISCONNECTED = ErrorCode.SERVICE_ERROR_SERVICE_DISCONNECTED.code

        @JvmField
        val SERVICE_ERROR_SERVICE_TIME_OUT = ErrorCode.SERVICE_ERROR_SERVICE_TIME_OUT.code

        @JvmField
        val SERVICE_ERROR_SERVICE_DEAD_DISCONNECTED = ErrorCode.SERVICE_ERROR_SERVICE_DEAD_DISCONNECTED.code

        @JvmField
        val SERVICE_ERROR_SERVICE_ARGUMENTS_INVALID = 400001

        @JvmField
        val SERVICE_ERROR_SERVICE_DISABLED = 400002

        @JvmField
        val SERVICE_ERROR_INTERNAL_ERROR = 400003

        @JvmField
        val SERVICE_ERROR_PARSE_MESSAGE_BODY = 400004

        @JvmField
        val SERVICE_ERROR_CHANGE_ACCOUNT_FAIL = -207001

        @JvmField
        val CREATOR: Parcelable.Creator<ApiException> = ApiException.Creator()


        /**
         * A single shared instance with code SUCCESS (0) and an empty message; both of its fields
         * are val.
         */
        val SUCCESS_RESULT =
            ApiException(SUCCESS, "")

        /**
         * Matches the code against each branch in turn and returns the text of the first match.
         * Codes with no branch, such as SERVICE_ERROR_SERVICE_DISABLED (400002) or
         * SERVICE_ERROR_CHANGE_ACCOUNT_FAIL, give an empty message.
         */
        private fun err2Msg(code: Int): String {
            return when (code) {
                SERVICE_ERROR_BIND_SERVICE -> "ERROR_BIND_SERVICE"
                SERVICE_ERROR_SERVICE_DISCONNECTED -> "ERROR_SERVICE_DISCONNECTED"
                SERVICE_ERROR_SERVICE_TIME_OUT -> "ERROR_SERVICE_TIME_OUT"
                SERVICE_ERROR_SERVICE_ARGUMENTS_INVALID -> "ERROR_SERVICE_ARGUMENTS_INVALID"
                SERVICE_ERROR_INTERNAL_ERROR -> "ERROR_INTERNAL_ERROR"
                SERVICE_ERROR_PARSE_MESSAGE_BODY -> "SERVICE_ERROR_PARSE_MESSAGE_BODY"
                SERVICE_ERROR_SERVICE_DEAD_DISCONNECTED -> "SERVICE_ERROR_SERVICE_DEAD_DISCONNECTED"
                else -> ""
            }
        }

        /**
         * A null msg falls through to the one-argument overload. Any non-null msg, even an empty
         * one, is kept as given.
         */
        fun generateApiException(code: Int, msg: String?): ApiException {
            if (msg == null) {
                return generateApiException(code)
            }
            return ApiException(
                code,
                msg
            )
        }

        /**
         * For example, generateApiException(400003) yields message "ERROR_INTERNAL_ERROR".
         */
        fun generateApiException(code: Int): ApiException {
            return ApiException(
                code,
                err2Msg(code)
            )
        }
    }
}
