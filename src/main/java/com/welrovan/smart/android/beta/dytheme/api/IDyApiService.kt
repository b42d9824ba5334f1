/*
 * Declares the Retrofit endpoints for the wallpaper, theme and icon pack backend: user creation
 * and updates, reports, master and partial data, paged lists, single items, file downloads, likes,
 * top items and filters by color, tag or category. Every method is a suspend function returning
 * Response<ResponseBody>. An HTTP error status therefore comes back as a response, not an
 * exception, and callers check the code and parse the raw body themselves, as the app version
 * closure does with 403 and 400. Paths have no leading slash, so Retrofit resolves them against
 * the configured base URL.
 */
package com.welrovan.smart.android.beta.dytheme.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface IDyApiService {
    ////////////////////////////////
    //  general operations
    ////////////////////////////////
    @FormUrlEncoded
    @POST("create")
    suspend fun createUser(
        @Field("token") fcmTokenBase64: String,
        @Field("install_id") idBase64: String,
        @Field("region") countryCodeBase64: String,
        @Field("app_type") appTypeBase64: String,
        @Field("app_version") appVersion: Int,
        @Field("l1") l1Base64: String,
        @Field("l2") l2Base64: String,
        @Field("l3") l3Base64: String,
        @Field("l4") l4Base64: String
    ): Response<ResponseBody>

    /**
     * Posts to the same updateUser endpoint as updateUser and updateToken, adding fields l1
     * through l5 beside the version and the token.
     */
    @FormUrlEncoded
    @POST("updateUser")
    suspend fun updateUserInfo(
        @Field("app_version") version: Int,
        @Field("token") tokenBase64: String,
        @Field("l1") l1Base64: String,
        @Field("l2") l2Base64: String,
        @Field("l3") l3Base64: String,
        @Field("l4") l4Base64: String,
        @Field("l5") l5Base64: String
    ): Response<ResponseBody>

    /**
     * Sends only the token to updateUser. Its deprecation note points to updateUser, which sends
     * the version and the token together.
     */
    @Deprecated("merged with updateUser")
    @FormUrlEncoded
    @POST("updateUser")
    suspend fun updateToken(@Field("token") tokenBase64: String): Response<ResponseBody>

    /**
     * Called when a token is stored. The version goes as a plain integer, while the token is
     * Base64.
     */
    @FormUrlEncoded
    @POST("updateUser")
    suspend fun updateUser(
        @Field("app_version") version: Int,
        @Field("token") tokenBase64: String
    ): Response<ResponseBody>

    /**
     * Called when no token is available, so only the version is posted, to a separate endpoint.
     */
    @FormUrlEncoded
    @POST("updateUserAppVersion")
    suspend fun updateAppVersion(@Field("app_version") version: Int): Response<ResponseBody>

    ///// Report Section
    @FormUrlEncoded
    @POST("flag/report")
    suspend fun report(
        @Field("itemId") id: String,
        @Field("itemType") type: String,
        @Field("reason") title: String
    ): Response<ResponseBody>

    ////////////////////////////////
    //  data fetch operations
    ////////////////////////////////
    @GET("getAllWallpaperData")
    suspend fun getWallpaperMaster(): Response<ResponseBody>

    /**
     * Fetches one page of the wallpapers named by the sequenceRanges string. The theme and icon
     * variants below take the same two query arguments.
     */
    @GET("wallpapers/missing")
    suspend fun getWallpaperParts(
        @Query("sequenceRanges") parts: String,
        @Query("page") page: Int
    ): Response<ResponseBody>

    /**
     * The no-cache header tells any HTTP cache not to serve a stored copy without revalidating it.
     * getWallpaperMaster sends no such header.
     */
    @GET("getAllThemeData")
    @Headers("Cache-control: no-cache")
    suspend fun getThemesMaster(): Response<ResponseBody>

    @GET("themes/missing")
    suspend fun getThemesParts(
        @Query("sequenceRanges") parts: String,
        @Query("page") page: Int
    ): Response<ResponseBody>

    @GET("getAllIconData")
    @Headers("Cache-control: no-cache")
    suspend fun getIconPackMaster(): Response<ResponseBody>

    @GET("icons/missing")
    suspend fun getIconPacksParts(
        @Query("sequenceRanges") parts: String,
        @Query("page") page: Int
    ): Response<ResponseBody>

    //table items list fetch
    @GET("wallpapers")
    suspend fun getWallpapers(@Query("page") page: Int): Response<ResponseBody>

    /**
     * Takes the id as a String path segment, while the download and like calls take Int ids.
     */
    @GET("wallpaper/{Id}")
    @Headers("Cache-control: no-cache")
    suspend fun getWallpaper(@Path("Id") wallId: String): Response<ResponseBody>

    @GET("themes")
    suspend fun getThemes(@Query("page") page: Int): Response<ResponseBody>

    @GET("theme/{Id}")
    @Headers("Cache-control: no-cache")
    suspend fun getTheme(@Path("Id") themeId: String): Response<ResponseBody>

    @GET("icons")
    suspend fun getIconPacks(@Query("page") page: Int): Response<ResponseBody>

    @GET("icon/{Id}")
    @Headers("Cache-control: no-cache")
    suspend fun getIconPack(@Path("Id") iconId: String): Response<ResponseBody>

    //download
    @GET("wallpaper/{Id}/file")
    suspend fun downloadWallpaper(@Path("Id") wallId: Int): Response<ResponseBody>
    @GET("theme/{Id}/file")
    suspend fun downloadTheme(@Path("Id") themeId: Int): Response<ResponseBody>
    @GET("icon/{Id}/file")
    suspend fun downloadIconPack(@Path("Id") iconId: Int): Response<ResponseBody>

    //likes
    @PATCH("wallpaper/{Id}/like")
    suspend fun likeWallpaper(@Path("Id") wallId: Int): Response<ResponseBody>
    /**
     * Likes use PATCH with no body, so the path id alone identifies the item.
     */
    @PATCH("theme/{Id}/like")
    suspend fun likeTheme(@Path("Id") themeId: Int): Response<ResponseBody>
    @PATCH("icon/{Id}/like")
    suspend fun likeIconPack(@Path("Id") iconId: Int): Response<ResponseBody>

    //Top items
    @FormUrlEncoded
    @POST("getTopItems")
    suspend fun getTopItems(
        @Field("itemType") itemType: String,
        @Field("l3") l3: String,
        @Field("l5") l5: String
    ): Response<ResponseBody>

    /**
     * Posts the same three fields as getTopItems, but to getTopItemsData.
     */
    @FormUrlEncoded
    @POST("getTopItemsData")
    suspend fun postTopTest(
        @Field("itemType") itemType: String,
        @Field("l3") l3: String,
        @Field("l5") l5: String
    ): Response<ResponseBody>

////////////////////////////////
    //  Categories
    ////////////////////////////////

    ////////// category by color///////////
    @GET("wallpapers/by-color/{colorId}")
    suspend fun getWallpapersByColorId(@Path("colorId") colorId: Int): Response<ResponseBody>
    /**
     * The parameter named tagId fills the colorId segment, so callers pass a color id.
     */
    @GET("themes/by-color/{colorId}")
    suspend fun getThemesByColorId(@Path("colorId") tagId: Int): Response<ResponseBody>
    @GET("icons/by-color/{colorId}")
    suspend fun getIconPacksByColorId(@Path("colorId") colorId: Int): Response<ResponseBody>

    ////////// category by color///////////////////////

    ////////// category by tag///////////
    @GET("wallpapers/by-tag/{tagId}")
    suspend fun getWallpapersByTagId(@Path("tagId") tagId: Int): Response<ResponseBody>
    @GET("themes/by-tag/{tagId}")
    suspend fun getThemesByTagId(@Path("tagId") tagId: Int): Response<ResponseBody>
    /**
     * The parameter named categoryId fills the tagId segment, so callers pass a tag id.
     */
    @GET("icons/by-tag/{tagId}")
    suspend fun getIconPacksByTagId(@Path("tagId") categoryId: Int): Response<ResponseBody>

    ////////// category by tag///////////

    ////////// category by category///////////
    @GET("wallpapers/by-category/{categoryId}")
    suspend fun getWallpapersByCategoryId(@Path("categoryId") categoryId: Int): Response<ResponseBody>
    @GET("themes/by-category/{categoryId}")
    suspend fun getThemesByCategoryId(@Path("categoryId") categoryId: Int): Response<ResponseBody>
    @GET("icons/by-category/{categoryId}")
    suspend fun getIconPacksByCategoryId(@Path("categoryId") categoryId: Int): Response<ResponseBody>

    ////////// category by category///////////

}
