/*
 * Fetches one page of icon packs from a remote service, saves them to the local database and
 * passes them to a suspend callback. The entry point first checks connectivity and a retry budget.
 * If apiService is still null it sets it up through init, and then calls getIconPacksParts.
 * Responses of 403, and 401 when resetClient succeeds, make the method call itself again with a
 * higher retry count. The shared state is apiService plus the lateinit database, which is only
 * read when a response succeeds.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.annotation.SuppressLint
import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toIconPack
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
object DyApiService {

    /**
     * While this is null, each call runs init and retries instead of making a request.
     */
    var apiService: IDyApiService? = null

    /**
     * This is only read after a successful response. If it has not been assigned, the access
     * throws inside the try block, and that exception is reported through onFinish.
     */
    lateinit var database: DyThemesDatabase

    private const val NO_INTERNET = "=> No Internet connection"
    private const val UNKNOWN_ERROR = "=> Unknown error occurred"
    /**
     * This is the retry budget. A 403 adds 2, so two 403s in a row go 0 to 2 to 4 and stop after
     * two requests. A 401 adds 1, so it allows up to three requests.
     */
    private const val RETRY_MAX_COUNT = 3
    private const val RETRY_FORBIDDEN_EXTRA = 2
    private const val RETRY_UNAUTHORIZED_EXTRA = 1
    private const val RETRY_ATTEMPTS_EXCEEDED = "=> Retry attempts exceeded, Please try again"


    // Loads one page of icon packs. Handles retries, re-initialisation and error responses,
    // stores the results and reports them through the callback.
    suspend fun getPartsIconPacks(
        context: Context,
        parts: String,
        page: Int,
        onFinish: suspend (response: List<DyIconPackEntity>, total: Int, totalIcons: Int, error: String?) -> Unit, // Callback to handle the response. Returns (iconPackList, totalPages, totalIconsCount, errorMessage).
        retryCount: Int = 0
    ) {
        if (isNetworkAvailable(context).not()) {
            onFinish(emptyList(), 0, 0, "IconPacks$NO_INTERNET")
            return
        }
        // This check runs before init, so reaching the budget always ends with the exceeded
        // message rather than another attempt.
        if (retryCount >= RETRY_MAX_COUNT) {
            //If retryCount >= RETRY_MAX_COUNT, exit the function.
            logMessage("IconPacks$RETRY_ATTEMPTS_EXCEEDED")
            onFinish(emptyList(), 0, 0, "IconPacks$RETRY_ATTEMPTS_EXCEEDED")
            return
        }

        // When init does not return SUCCESS, the method returns Unit and onFinish is not called.
        apiService ?: return if (init(context) == InitResult.SUCCESS) {
            getPartsIconPacks(
                context,
                parts,
                page,
                onFinish,
                retryCount + 1//If apiService is not initialized and init(context) returns InitResult.SUCCESS, then a recursive call to getPartsIconPacks() is made with retryCount incremented by 1
            )
        } else
            Unit

        try {
            val response = apiService!!.getIconPacksParts(parts, page)
            // The 403 check comes before isSuccessful, so a forbidden response is retried without
            // its error body being logged.
            if (response.code() == 403) {
                //If the response code is 403 (Forbidden)
                getPartsIconPacks(
                    context,
                    parts,
                    page,
                    onFinish,
                    retryCount + RETRY_FORBIDDEN_EXTRA,//increases retryCount by 2
                )
                return
            }
            if (response.isSuccessful.not()) {
                val code = response.code()
                val errorMessage = response.errorBody()?.string()
                logMessage("code:$code=> Response: $errorMessage")
                // A 401 is retried only when resetClient returns true. Any other failed response
                // falls through to the UNKNOWN_ERROR report at the end.
                if (code == 401 && resetClient(context)) {
                    getPartsIconPacks(
                        context,
                        parts,
                        page,
                        onFinish,
                        retryCount + RETRY_UNAUTHORIZED_EXTRA
                    )
                    return
                }
            } else {
                //create a list of DyIconPackEntity to store the data from the response
                val iconPackList = mutableListOf<DyIconPackEntity>()
                //analyze response as a JSONObject
                val jsonResponse = JSONObject(response.body()?.string() ?: "{}")
                val totalPages = jsonResponse.optInt("totalPages")
                val currentPage = jsonResponse.optInt("currentPage")
                val iconsArray = jsonResponse.getJSONArray("icons")
                val totalIconsCount = jsonResponse.optInt("totalIconsCount")
                //iterate through the array of icon packs
                repeat(iconsArray.length()) { index ->
                    val iconObject = iconsArray.optJSONObject(index) ?: return@repeat
                    iconPackList.add(iconObject.toIconPack())
                }

                database.dyIconPacksDao().insertIconPacks(iconPackList)

                // Flags are set after the insert, from local preferences: downloaded is looked up
                // by uuid and liked by id.
                iconPackList.forEach {
                    it.downloaded =
                        DyLocalPrefRepository.isDownloadedIconPack(context, it.uuid)
                    it.liked = DyLocalPrefRepository.isLiked(context, TagType.IconPack, it.id)
                }

                onFinish(iconPackList, totalPages, totalIconsCount, null)
                return
            }
        } catch (e: Exception) {
            logMessage("Error while loading icon packs: ${e.message}")

            // An exception whose message is null is reported as UNKNOWN_ERROR.
            val error = e.message ?: UNKNOWN_ERROR

            onFinish(emptyList(), 0, 0, error)
            return
        }
        // Unsuccessful response that was not recovered by a retry
        onFinish(emptyList(), 0, 0, UNKNOWN_ERROR)
    }

}
