/*
 * Fetches one theme by id from the remote service, saves it through the themes DAO and returns it
 * with its local downloaded and liked flags. The outcome goes to onFinish: null on success,
 * otherwise a message. The service client is created on the first call and shared by later calls.
 * Each retry calls loadTheme again with a larger retryCount, and a count of 3 or more ends the
 * chain.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toDyTheme
import org.json.JSONObject

object DyApiService {  
  /**
   * Null until init succeeds; while it is null, loadTheme goes through init first.
   */
  private var apiService: IDyApiService? = null
  private lateinit var database: DyThemesDatabase
  /**
   * The source parameter is passed along unchanged on retries and is not otherwise read here.
   */
  suspend fun loadTheme(context: Context, id: String,source:String, onFinish : suspend (String?) -> Unit, retryCount: Int=0 ) : DyThemeEntity? {
    if (!isNetworkAvailable(context)){
      onFinish.invoke("Theme ${id}=> No Internet connection")
      return null
    }
    // Example: one 403 raises the count from 0 to 2 and a second 403 raises it to 4, so the next
    // call stops here.
    if (retryCount >= 3) {
      logMessage("Retry attempts exceeded, Please try again")
      onFinish.invoke("Theme  ${id}=> Retry attempts exceeded, Please try again")
      return null
    }
    if (apiService == null) {
      when(init(context)){
         InitResult.SUCCESS ->{
           // Setup counts as an attempt, so from a fresh call only two fetches remain.
           return loadTheme(context, id,source,onFinish, retryCount + 1)
         }
       else ->{
           return null
         }

      }
    }
    try {
      val response = apiService!!.getTheme(id)
      // Forbidden: retry, using up two attempts
      if (response.code() == 403){
        return loadTheme(context, id,source,onFinish, retryCount + 2)
      }
      if (!response.isSuccessful) {
        logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
        return when (response.code()) {
          // handle response code 401
          401 -> {
            if (resetClient(context)){
              return loadTheme(context, id,source,onFinish, retryCount + 1)
            }
            null
          }
          else -> {
            onFinish.invoke("code:=> Unknown error occurred")
            null
          }
        }
      }
      // A missing body is parsed as an empty JSON object rather than failing.
      val body = response.body()?.string() ?: "{}"
      logMessage(
        "id: ${id}  code:${response.code()}=> Response: $body",true )
      val theme = toDyTheme(JSONObject(body))
      val themes = listOf(theme)
      val dao = database.dyThemesDao()
      dao.insertOrUpdateThemes(themes)
      // The flags come from local preferences and are set only after the database write.
      themes.forEach {
          it.downloaded = DyLocalPrefRepository.isDownloadedTheme(context, it.packageName)
          it.liked = DyLocalPrefRepository.isLiked(context,TagType.Theme, it.id)
      }
      onFinish.invoke(null)
      return themes.first()
    } catch (e: Exception) {
      logMessage("Error while loading themes: ${e.message}")
      onFinish.invoke(e.message ?: "code:=> Unknown error occurred")
      return null
    }
  }
}
