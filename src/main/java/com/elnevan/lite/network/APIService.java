/*
 * Declares the backend's routes as Retrofit methods, which ServiceGenerator turns into a client
 * whose relative paths resolve against its base URL. A method only builds a Call, and nothing is
 * sent until the caller runs execute or enqueue. Every parameter is a String except the int type
 * of addCashLog, so callers format numbers and flags themselves. Retrofit leaves a null @Query or
 * @Field argument out of the request.
 */
package com.elnevan.lite.network;

import com.elnevan.lite.bean.BannerBean;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.BlacklistBean;
import com.elnevan.lite.bean.CashRecordsBean;
import com.elnevan.lite.bean.ChainsBean;
import com.elnevan.lite.bean.CommentDetailBean;
import com.elnevan.lite.bean.CommentListBean;
import com.elnevan.lite.bean.CommentMsgBean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.FollowUserList;
import com.elnevan.lite.bean.FriendsBean;
import com.elnevan.lite.bean.GoldCashRecordBean;
import com.elnevan.lite.bean.GoldCoinBean;
import com.elnevan.lite.bean.GuideBean;
import com.elnevan.lite.bean.InitInfo;
import com.elnevan.lite.bean.LockBean;
import com.elnevan.lite.bean.LotteryTicketBean;
import com.elnevan.lite.bean.PublishBean;
import com.elnevan.lite.bean.SearchFeedBean;
import com.elnevan.lite.bean.SendSMSBean;
import com.elnevan.lite.bean.SortTopicBean;
import com.elnevan.lite.bean.TaskStatusBean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.bean.TopicDetailBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.bean.UserOtherBean;
import com.elnevan.lite.bean.VersionBean;
import com.elnevan.lite.bean.WalletBean;
import com.elnevan.lite.bean.WithdrawalBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's endpoints. Reads are GET with query parameters, actions are form-encoded POSTs;
 * every answer is a {@link Bean} envelope.
 */
public interface APIService {
    /**
     * With no parameters, the server learns who is asking only from the token header that
     * ServiceGenerator adds once a user is logged in; the same holds for the other parameterless
     * reads.
     */
    @GET("init")
    Call<Bean<InitInfo>> init();

    /**
     * Retrofit hands Gson the full declared type, Bean<List<LockBean>>, so each element of data is
     * read as a LockBean.
     */
    @GET("getScreen")
    Call<Bean<List<LockBean>>> getScreen();

    /** The task page: coins, the sign-in run (the first call of a day signs in) and today's tasks. */
    @GET("getTaskStatus")
    Call<Bean<TaskStatusBean>> getTaskStatus();

    /**
     * All five values go into the query string; an argument passed as null, such as lastFeedId
     * when there is none, is dropped rather than sent empty.
     */
    @GET("getHomeData")
    Call<Bean<List<FeedListBean>>> getHomeData(@Query("userId") String userId, @Query("pageSize") String pageSize,
                                               @Query("imei") String imei, @Query("listType") String listType,
                                               @Query("lastFeedId") String lastFeedId);

    /**
     * Returns one post as a FeedListBean, the same class as each home list entry; appVersion
     * travels in the query beside the two ids.
     */
    @GET("getDetailData")
    Call<Bean<FeedListBean>> getDetailData(@Query("feedId") String feedId, @Query("userId") String userId,
                                           @Query("appVersion") String appVersion);

    /**
     * Action routes declare the raw Bean type, so only the envelope is typed and Gson has no class
     * to map any data to.
     */
    @FormUrlEncoded
    @POST("playVideo")
    Call<Bean> playVideo(@Field("feedId") String feedId, @Field("userId") String userId);

    /**
     * Paired with cancelFeedPraise on the same feedId, but the two send different extra fields:
     * networkType here, imei there.
     */
    @FormUrlEncoded
    @POST("praiseFeed")
    Call<Bean> praiseFeed(@Field("feedId") String feedId, @Field("networkType") String networkType,
                          @Field("userId") String userId);

    @FormUrlEncoded
    @POST("cancelFeedPraise")
    Call<Bean> cancelFeedPraise(@Field("feedId") String feedId, @Field("userId") String userId,
                                @Field("imei") String imei);

    /**
     * Sends imei and feedId only, with no userId field.
     */
    @FormUrlEncoded
    @POST("uninterest")
    Call<Bean> uninterest(@Field("imei") String imei, @Field("feedId") String feedId);

    /**
     * collectFeed and cancelCollectionFeed name no user in the form; only the token header does.
     */
    @FormUrlEncoded
    @POST("collectFeed")
    Call<Bean> collectFeed(@Field("feedId") String feedId);

    @FormUrlEncoded
    @POST("cancelCollectionFeed")
    Call<Bean> cancelCollectionFeed(@Field("feedId") String feedId);

    /**
     * Names the reported object by objId plus type rather than by a feed id.
     */
    @FormUrlEncoded
    @POST("report")
    Call<Bean> report(@Field("objId") String objId, @Field("userId") String userId, @Field("imei") String imei,
                      @Field("type") String type, @Field("reason") String reason);

    /**
     * Two overloads post to the same shareAdd path: this one sends deviceId, the next sends imei,
     * type and source, and Java picks between them by argument count at compile time.
     */
    @FormUrlEncoded
    @POST("shareAdd")
    Call<Bean> shareAdd(@Field("feedId") String feedId, @Field("userId") String userId,
                        @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("shareAdd")
    Call<Bean> shareAdd(@Field("feedId") String feedId, @Field("userId") String userId, @Field("imei") String imei,
                        @Field("type") String type, @Field("source") String source);

    /**
     * Fetches one comment by feedId and commentId; the four comment routes below take the same
     * pair of ids.
     */
    @GET("getComment")
    Call<Bean<CommentDetailBean>> getComment(@Query("feedId") String feedId, @Query("commentId") String commentId);

    @FormUrlEncoded
    @POST("likeComment")
    Call<Bean> likeComment(@Field("feedId") String feedId, @Field("commentId") String commentId);

    @FormUrlEncoded
    @POST("likeCancelComment")
    Call<Bean> likeCancelComment(@Field("feedId") String feedId, @Field("commentId") String commentId);

    @FormUrlEncoded
    @POST("deleteComment")
    Call<Bean> deleteComment(@Field("feedId") String feedId, @Field("commentId") String commentId);

    @FormUrlEncoded
    @POST("reportComment")
    Call<Bean> reportComment(@Field("feedId") String feedId, @Field("commentId") String commentId);

    /**
     * Returns TopicBean, the class also returned by the paged topic list, the topic search and
     * getTopicsByType.
     */
    @GET("getCollectionTopic")
    Call<Bean<TopicBean>> getCollectionTopic();

    @FormUrlEncoded
    @POST("collectTopic")
    Call<Bean> collectTopic(@Field("topicId") String topicId);

    /**
     * Undoes collectTopic for a topicId; the feed counterpart is cancelCollectionFeed.
     */
    @FormUrlEncoded
    @POST("cancelCollection")
    Call<Bean> cancelCollection(@Field("topicId") String topicId);

    @GET("advertisementList")
    Call<Bean<BannerBean>> advertisementList();

    /**
     * Takes no page and is parsed as SortTopicBean, unlike the overload below.
     */
    @GET("getTopicData")
    Call<Bean<SortTopicBean>> getTopicData();

    /**
     * Shares the Java name getTopicData with the method above but calls the getTopicPage path and
     * returns TopicBean; passing a page selects this overload.
     */
    @GET("getTopicPage")
    Call<Bean<TopicBean>> getTopicData(@Query("page") String page);

    @GET("getTopicSearch")
    Call<Bean<TopicBean>> getTopicSearch(@Query("keyword") String keyword, @Query("page") String page);

    /**
     * Takes a page like the list routes, plus isNew, type and imei, all as query text.
     */
    @GET("getTopicDetail")
    Call<Bean<TopicDetailBean>> getTopicDetail(@Query("topicId") String topicId, @Query("isNew") String isNew,
                                               @Query("type") String type, @Query("imei") String imei,
                                               @Query("page") String page);

    /**
     * Same keyword and page shape as search below, but parsed as SearchFeedBean where search is
     * parsed as FollowUserList.
     */
    @GET("getFeedSearch")
    Call<Bean<SearchFeedBean>> getFeedSearch(@Query("keyword") String keyword, @Query("page") String page);

    @GET("search")
    Call<Bean<FollowUserList>> search(@Query("keyword") String keyword, @Query("page") String page);

    /**
     * attention and cancelAttention take the other user's userId as a form field.
     */
    @FormUrlEncoded
    @POST("attention")
    Call<Bean> attention(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("cancelAttention")
    Call<Bean> cancelAttention(@Field("userId") String userId);

    /**
     * following and follower share one signature and one result class, FollowUserList, so one code
     * path can read either list.
     */
    @GET("following")
    Call<Bean<FollowUserList>> following(@Query("userId") String userId, @Query("page") String page);

    @GET("follower")
    Call<Bean<FollowUserList>> follower(@Query("userId") String userId, @Query("page") String page);

    /**
     * Sends both page and messageId; data is a plain list of UserInfo rather than a wrapper class.
     */
    @GET("userlist")
    Call<Bean<List<UserInfo>>> userlist(@Query("userId") String userId, @Query("page") String page,
                                        @Query("messageId") String messageId, @Query("imei") String imei,
                                        @Query("pageSize") String pageSize);

    @GET("getUserInfo")
    Call<Bean<UserInfo>> getUserInfo(@Query("userId") String userId);

    @GET("getUserOtherInfo")
    Call<Bean<UserOtherBean>> getUserOtherInfo(@Query("userId") String userId);

    @GET("getPublishAndPraise")
    Call<Bean<PublishBean>> getPublishAndPraise(@Query("userId") String userId, @Query("pageSize") String pageSize,
                                                @Query("page") String page, @Query("type") String type);

    @GET("getPersonalCommment")
    Call<Bean<CommentMsgBean>> getPersonalCommment(@Query("userId") String userId,
                                                   @Query("pageSize") String pageSize, @Query("page") String page);

    /**
     * The answer's data is a UserInfo; any of the eight fields passed as null is left out of the
     * form.
     */
    @FormUrlEncoded
    @POST("modifyProfile")
    Call<Bean<UserInfo>> modifyProfile(@Field("id") String id, @Field("nickname") String nickname,
                                       @Field("sign") String sign, @Field("sex") String sex,
                                       @Field("birthday") String birthday, @Field("province") String province,
                                       @Field("city") String city, @Field("avatar") String avatar);

    @GET("versionupgrade")
    Call<Bean<VersionBean>> versionupgrade();

    @GET("invitedFriends")
    Call<Bean<FriendsBean>> invitedFriends(@Query("page") String page);

    /**
     * Data is a bare string, which Gson reads straight into String.
     */
    @GET("generateInvitaionImg")
    Call<Bean<String>> generateInvitaionImg();

    @FormUrlEncoded
    @POST("inputInviteCode")
    Call<Bean> inputInviteCode(@Field("code") String code);

    @GET("getLotteryTicketList")
    Call<Bean<List<LotteryTicketBean>>> getLotteryTicketList();

    /**
     * count and voucherId are sent as text; the answer's data is a GoldCoinBean.
     */
    @FormUrlEncoded
    @POST("attendLottery")
    Call<Bean<GoldCoinBean>> attendLottery(@Field("lotteryId") String lotteryId, @Field("count") String count,
                                           @Field("voucherId") String voucherId);

    @GET("chains")
    Call<Bean<ChainsBean>> chains(@Query("feedId") String feedId, @Query("page") String page);

    /**
     * Data is the nested ChainsBean.ChainsInfo class rather than a whole ChainsBean.
     */
    @FormUrlEncoded
    @POST("chainsAdd")
    Call<Bean<ChainsBean.ChainsInfo>> chainsAdd(@Field("id") String id, @Field("content") String content,
                                                @Field("title") String title);

    @FormUrlEncoded
    @POST("chainsLike")
    Call<Bean> chainsLike(@Field("id") String id);

    @FormUrlEncoded
    @POST("chainsLikecancel")
    Call<Bean> chainsLikecancel(@Field("id") String id);

    /**
     * Takes userId, content, type and title, and no id, unlike chainsAdd.
     */
    @FormUrlEncoded
    @POST("publishChains")
    Call<Bean> publishChains(@Field("userId") String userId, @Field("content") String content,
                             @Field("type") String type, @Field("title") String title);

    @GET("getWallet")
    Call<Bean<WalletBean>> getWallet();

    @GET("getCashRecord")
    Call<Bean<List<CashRecordsBean>>> getCashRecord();

    @GET("getWithdrawal")
    Call<Bean<WithdrawalBean>> getWithdrawal();

    @GET("getReward")
    Call<Bean<List<String>>> getReward();

    /**
     * bindWx sends unionId, openId and name; bindAliPay below sends a single authCode.
     */
    @FormUrlEncoded
    @POST("bindWx")
    Call<Bean> bindWx(@Field("unionId") String unionId, @Field("openId") String openId, @Field("name") String name);

    @FormUrlEncoded
    @POST("bindAliPay")
    Call<Bean> bindAliPay(@Field("authCode") String authCode);

    /**
     * type is an int that Retrofit sends as its decimal text, so 2 goes out as "2", while cashNum
     * arrives already as a string.
     */
    @FormUrlEncoded
    @POST("addCashLog")
    Call<Bean> addCashLog(@Field("cashNum") String cashNum, @Field("type") int type);

    // ---- home ----
    @GET("recommendUsers")
    Call<Bean<GuideBean>> recommendUsers(@Query("userId") String userId, @Query("source") String source);

    /**
     * blockUser and unblockUser send a uid field, not userId as the follow routes do.
     */
    @FormUrlEncoded
    @POST("blockUser")
    Call<Bean> blockUser(@Field("uid") String uid);

    @GET("getTopicsByType")
    Call<Bean<TopicBean>> getTopicsByType(@Query("topictype") String topictype);

    // ---- detail ----
    @GET("getCommentList")
    Call<Bean<CommentListBean>> getCommentList(@Query("feedId") String feedId, @Query("page") String page);

    /**
     * Nine form fields; a field a given comment does not use, such as videoUrl for a text-only
     * comment, can be passed as null and is then left out of the form.
     */
    @FormUrlEncoded
    @POST("publishComment")
    Call<Bean> publishComment(@Field("target") String target, @Field("userId") String userId,
                              @Field("content") String content, @Field("pictures") String pictures,
                              @Field("videoUrl") String videoUrl, @Field("feedId") String feedId,
                              @Field("commentId") String commentId, @Field("depth") String depth,
                              @Field("rootCommentId") String rootCommentId);

    // ---- personal ----
    @FormUrlEncoded
    @POST("deleteFeed")
    Call<Bean> deleteFeed(@Field("feedId") String feedId);

    /**
     * Declares SendSMSBean directly rather than a Bean envelope, so Gson maps the whole answer
     * body onto that class.
     */
    @FormUrlEncoded
    @POST("sendVerifyCode")
    Call<SendSMSBean> sendVerifyCode(@Field("phone") String phone);

    /**
     * Takes the phone with the code; bindPhone takes the same two fields but answers with a raw
     * Bean instead of a UserInfo.
     */
    @FormUrlEncoded
    @POST("loginByCode")
    Call<Bean<UserInfo>> loginByCode(@Field("phone") String phone, @Field("code") String code);

    @FormUrlEncoded
    @POST("thirdPartyLogin")
    Call<Bean<UserInfo>> thirdPartyLogin(@Field("nickname") String nickname, @Field("avatar") String avatar,
                                         @Field("openId") String openId, @Field("unionId") String unionId,
                                         @Field("type") String type);

    @FormUrlEncoded
    @POST("bindPhone")
    Call<Bean> bindPhone(@Field("phone") String phone, @Field("code") String code);

    @GET("getGoldCashRecord")
    Call<Bean<List<GoldCashRecordBean>>> getGoldCashRecord(@Query("pageType") String pageType, @Query("page") String page);

    @GET("getBlacklist")
    Call<Bean<BlacklistBean>> getBlacklist();

    @FormUrlEncoded
    @POST("unblockUser")
    Call<Bean> unblockUser(@Field("uid") String uid);

    // ---- misc ----
    @GET("getPublishTopic")
    Call<Bean<TopicBean.TopicInfo>> getPublishTopic();

    /**
     * Seven text fields; isAnonymous and category are strings too, so the caller chooses how to
     * encode them, and media fields passed as null are omitted.
     */
    @FormUrlEncoded
    @POST("publishFeed")
    Call<Bean> publishFeed(@Field("userId") String userId, @Field("content") String content,
                           @Field("pictures") String pictures, @Field("videoUrl") String videoUrl,
                           @Field("category") String category, @Field("topicId") String topicId,
                           @Field("isAnonymous") String isAnonymous);
}
