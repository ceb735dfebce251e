/*
 * Declares the server's HTTP endpoints as a Retrofit interface. Every method is a POST, and all
 * are form-encoded except uploadImage, which is multipart. Each parameter is sent under the name
 * in its annotation rather than its Java name; for example, password goes out as pw and img as
 * imgs. Callers must pass arguments in declared order, and that order varies (user_info takes uid
 * first, user_message takes access_token first). Replies are mapped to bean types or returned as a
 * raw String for the caller to parse, and Sendorder_edit and Mail_add send whatever map entries
 * the caller supplies as fields.
 */
package com.torvero.jialebangyuangong.retrofit;

import com.torvero.jialebangyuangong.bean.AppVersionBean;
import com.torvero.jialebangyuangong.bean.CodeBean;
import com.torvero.jialebangyuangong.bean.CommonResponse;
import com.torvero.jialebangyuangong.bean.LoginBean;
import com.torvero.jialebangyuangong.bean.MessageBean;
import com.torvero.jialebangyuangong.bean.MessageDetailBean;
import com.torvero.jialebangyuangong.bean.RegisterBean;
import com.torvero.jialebangyuangong.bean.RepairsDetailBean;
import com.torvero.jialebangyuangong.bean.ServiceAgreementBean;
import com.torvero.jialebangyuangong.bean.VertifyBean;
import com.torvero.jialebangyuangong.bean.WashOrderDetailBean;
import com.torvero.jialebangyuangong.bean.WashUserBean;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * Most methods return an RxJava 1 Observable, but repairs_order_detail returns an RxJava 2
 * Flowable. The Retrofit instance that builds this interface therefore needs call adapters for
 * both, plus a converter that can produce plain String bodies for the methods declared with
 * String.
 */
public interface ApiService {

    /**
     * Base for every path below; Retrofit requires it to end with a slash. Paths with a leading
     * slash, such as /Api/User/user_info.html, resolve from the host root and ignore any path on
     * this base, while paths like Api/User/send_verify.html are appended to it. Because this
     * base's path is just the root, both forms reach the same place.
     */
    String BASE_URL = "https://api.service.example/";

    /**
     * 发送验证码
     *
     * @param tel
     * @param type 类型
     */
    @FormUrlEncoded
    @POST("Api/User/send_verify.html")
    Observable<VertifyBean> getVerify(@Field("tel") String tel,
                                      @Field("type") String type);

    /**
     * 密码登录
     *
     * @param tel
     * @param password
     * @return
     */
    @FormUrlEncoded
    @POST("Api/WashUser/login.html")
    Observable<LoginBean> login(@Field("tel") String tel,
                                @Field("pw") String password);


    /**
     * 意见反馈与修改密码
     *
     * @param uid          用户id
     * @param access_token 登陆标识
     * @param type
     * @param content      修改内容
     * @return
     */
    @FormUrlEncoded
    @POST("/Api/User/edit_user_info.html")
    Observable<RegisterBean> setting_edit(@Field("uid") String uid,
                                          @Field("access_token") String access_token,
                                          @Field("type") String type,
                                          @Field("content") String content);

    /**
     * 图片上传
     */
    @Multipart
    @POST("/api/upload/uploadfile")
    Observable<String> uploadImage(@Part("action") RequestBody action,
                                   @Part MultipartBody.Part file);

    /**
     * 获取用户信息接口
     *
     * @param uid          用户id
     * @param access_token 登陆标识
     * @return
     */
    @FormUrlEncoded
    @POST("/Api/User/user_info.html")
    Observable<String> user_info(@Field("uid") String uid,
                                 @Field("access_token") String access_token);

    /**
     * 获取服务人员信息接口
     *
     * @param uid          用户id
     * @param access_token 登陆标识
     * @return
     */
    @FormUrlEncoded
    @POST("/Api/ServiceUser/service_info.html")
    Observable<String> service_info(@Field("uid") String uid,
                                    @Field("access_token") String access_token);

    /**
     * 个人中心获取消息接口
     *
     * @param uid
     * @param access_token
     * @param page
     * @return
     */
    @FormUrlEncoded
    @POST("/Api/User/user_message.html")
    Observable<MessageBean> user_message(@Field("access_token") String access_token,
                                         @Field("uid") String uid,
                                         @Field("page") String page);

    /**
     * 查看详情接口
     *
     * @param access_token 登陆标识
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("/Api/User/message_detail.html")
    Observable<MessageDetailBean> message_detail(@Field("access_token") String access_token,
                                                 @Field("id") String id);


    /**
     * 服务人员修改信息接口
     *
     * @return
     */
    @FormUrlEncoded
    @POST("/Api/ServiceUser/service_edit.html")
    Observable<RegisterBean> service_edit(@Field("uid") String uid,
                                          @Field("access_token") String access_token,
                                          @Field("type") String type,
                                          @Field("content") String content);

    /**
     * 获取协议接口
     */
    @FormUrlEncoded
    @POST("/Api/Agreement.html")
    Observable<ServiceAgreementBean> service_agreement(@Field("access_token") String access_token,
                                                       @Field("agr_type") String agr_type);

    /**
     * Version check: posts device and v_type and maps the reply to AppVersionBean. Like login and
     * a few other calls, it sends no uid or access_token.
     */
    @FormUrlEncoded
    @POST("/Api/User/check_version.html")
    Observable<AppVersionBean> setting_update(@Field("device") String device,
                                              @Field("v_type") String v_type);


    //-----------------------------------------服务订单------------------------------------------------

    /**
     * 获取订单列表
     *
     * @param uid
     * @param status
     * @return
     */
    @FormUrlEncoded
    @POST("Api/WashUser/wash_order.html")
    Observable<String> getWashOrder(
            @Field("access_token") String access_token,
            @Field("uid") String uid,
            @Field("status") String status,
            @Field("last_id") String last_id
    );


    /**
     * 订单详情
     *
     * @param access_token
     * @param uid
     * @param id           订单id
     * @return
     */
    @FormUrlEncoded
    @POST("Api/WashUser/wash_order_details.html")
    Observable<WashOrderDetailBean> getWashOrderDetail(
            @Field("access_token") String access_token,
            @Field("uid") String uid,
            @Field("id") String id
    );


    /**
     * 获取服务人员信息
     *
     * @param access_token
     * @param uid
     * @return
     */
    @FormUrlEncoded
    @POST("Api/WashUser/wash_user.html")
    Observable<WashUserBean> getWashUserMsg(
            @Field("access_token") String access_token,
            @Field("uid") String uid
    );


    /**
     * 取消订单
     *
     * @param access_token
     * @param uid
     * @param order_num    订单号
     * @return
     */
    @FormUrlEncoded
    @POST("Api/WashUser/del_wash_order.html")
    Observable<CodeBean> delOrderById(
            @Field("access_token") String access_token,
            @Field("uid") String uid,
            @Field("order_num") String order_num
    );

    /**
     * 开始工作
     *
     * @param access_token
     * @param uid
     * @param order_num    订单号
     * @param img          逗号分割
     * @param remark
     * @return
     */
    @FormUrlEncoded
    @POST("/Api/WashUser/start_add_data.html")
    Observable<String> start_add_data(
            @Field("access_token") String access_token,
            @Field("uid") String uid,
            @Field("order_num") String order_num,
            @Field("remark") String remark,
            @Field("imgs") String img,
            @Field("device") String device
    );

    /**
     * 结束工作
     *
     * @param access_token
     * @param uid
     * @param order_num    订单号
     * @param img          逗号分割
     * @param remark
     * @return
     */
    @FormUrlEncoded
    @POST("/Api/WashUser/end_add_data.html")
    Observable<String> end_add_data(@Field("access_token") String access_token,
                                    @Field("uid") String uid,
                                    @Field("order_num") String order_num,
                                    @Field("remark") String remark,
                                    @Field("imgs") String img,
                                    @Field("device") String device
    );

    //    =============================注册相关=================================================//

    /**
     * 找回密码
     *
     * @param tel        手机号
     * @param pw         密码
     * @param pw2        确认密码
     * @param verify     验证码
     * @param check_code 验证码checkcode
     * @return
     */
    @FormUrlEncoded
    @POST("Api/User/retrieve.html")
    Observable<RegisterBean> forget(@Field("tel") String tel,
                                 @Field("pw") String pw,
                                 @Field("pw2") String pw2,
                                 @Field("verify") String verify,
                                 @Field("check_code") String check_code);

    /**
     * 修改用户手机号
     *
     * @param access_token
     * @param uid
     * @param mobile
     * @param verify
     * @param check_code
     * @return
     */
    @FormUrlEncoded
    @POST("Api/User/edit_mobile.html")
    Observable<RegisterBean> edit_mobile(@Field("access_token") String access_token,
                                            @Field("uid") String uid,
                                            @Field("mobile") String mobile,
                                            @Field("verify") String verify,
                                            @Field("check_code") String check_code);

    /**
     * 提交修改密码
     *
     * @param access_token
     * @param uid
     * @param old_password
     * @param new_password
     * @param affirm_password
     * @return
     */
    @FormUrlEncoded
    @POST("Api/User/edit_password.html")
    Observable<RegisterBean> edit_password(@Field("access_token") String access_token,
                                           @Field("uid") String uid,
                                           @Field("old_password") String old_password,
                                           @Field("new_password") String new_password,
                                           @Field("affirm_password") String affirm_password);

    //-----------------------------------------服务订单------------------------------------------------
    //-----------------------------------------服务订单------------------------------------------------
    //-----------------------------------------服务订单------------------------------------------------

    /**
     * 判断之前有没有预约
     *
     * @param access_token
     * @param uid
     * @param village_id   小区id
     * @param top          服务类型
     * @return
     */
    @FormUrlEncoded
    @POST("/api/Order/send_order.html")
    Observable<String> Order_send_order(@Field("access_token") String access_token,
                                        @Field("uid") String uid,
                                        @Field("status") String status,
                                        @Field("village_id") String village_id,
                                        @Field("top") String top,
                                        @Field("page") String page);

    /**
     * 预约通知
     *
     * @param access_token
     * @param uid
     * @param sendUid
     * @param wash_uid
     * @param order_num
     * @param order_id
     * @param type
     * @param village_id
     * @return
     */
    @FormUrlEncoded
    @POST("/api/SendOrder/add.html")
    Observable<String> Sendorder_add(@Field("access_token") String access_token,
                                     @Field("uid") String uid,
                                     @Field("send_uid") String sendUid,
                                     @Field("wash_uid") String wash_uid,
                                     @Field("order_num") String order_num,
                                     @Field("order_id") String order_id,
                                     @Field("type") String type,
                                     @Field("village_id") String village_id);

    /**
     * 拒绝邀请或删除订单
     *
     * @param stringStringMap
     * @return
     */
    @FormUrlEncoded
    @POST("/api/SendOrder/edit.html")
    Observable<String> Sendorder_edit(@FieldMap Map<String, String> stringStringMap);

    /**
     * 换维修人员
     *
     * @param id
     * @param sendUid
     * @param wash_uid
     * @param order_num
     * @return
     */
    @FormUrlEncoded
    @POST("/api/send_order/modify_order")
    Observable<String> Sendorder_re_add(@Field("id") String id,
                                        @Field("send_uid") String sendUid,
                                        @Field("wash_uid") String wash_uid,
                                        @Field("order_num") String order_num);

    /**
     * 抢预约
     *
     * @param access_token
     * @param uid
     * @param wash_uid
     * @param order_num
     * @param order_id
     * @param type
     * @param village_id
     * @return
     */
    @FormUrlEncoded
    @POST("/api/SendOrder/rob_add.html")
    Observable<String> Sendorder_rob_add(@Field("access_token") String access_token,
                                         @Field("uid") String uid,
                                         @Field("wash_uid") String wash_uid,
                                         @Field("order_num") String order_num,
                                         @Field("order_id") String order_id,
                                         @Field("type") String type,
                                         @Field("village_id") String village_id);

    /**
     * 选择服务人员
     *
     * @param access_token
     * @param uid
     * @param village_id
     * @param type
     * @return
     */
    @FormUrlEncoded
    @POST("/api/SendOrder/users.html")
    Observable<String> Sendorder_users(@Field("access_token") String access_token,
                                       @Field("uid") String uid,
                                       @Field("village_id") String village_id,
                                       @Field("type") String type);

    /**
     * 获取维修员工
     *
     * @param uid
     * @param page
     * @param type 类型
     * @return
     */
    @FormUrlEncoded
    @POST("/api/Order/worker_list.html")
    Observable<String> worker_list(@Field("uid") String uid,
                                   @Field("page") String page,
                                   @Field("type") String type);


    /**
     * 收入列表
     *
     * @param uid
     * @param access_token
     * @param type
     * @param page
     * @return
     */
    @FormUrlEncoded
    @POST("/api/Money/index.html")
    Observable<String> Money_index(@Field("uid") String uid,
                                   @Field("access_token") String access_token,
                                   @Field("type") String type,
                                   @Field("page") String page);


    /**
     * 查看银行卡列表
     *
     * @param uid
     * @return
     */
    @FormUrlEncoded
    @POST("/api/BankCard/index.html")
    Observable<String> BankCard_index(@Field("uid") String uid);

    /**
     * 添加银行卡
     *
     * @param uid
     * @param num
     * @param bank_name
     * @param name
     * @return
     */
    @FormUrlEncoded
    @POST("/api/BankCard/add.html")
    Observable<String> BankCard_add(@Field("uid") String uid,
                                    @Field("num") String num,
                                    @Field("bank_name") String bank_name,
                                    @Field("name") String name);


    /**
     * 提现
     *
     * @param stringStringMap
     * @return
     */
    @FormUrlEncoded
    @POST("/api/Mail/add.html")
    Observable<String> Mail_add(@FieldMap Map<String, String> stringStringMap);

    /**
     * 登录
     *
     * @return
     */
    @FormUrlEncoded
    @POST("/api/ServiceUser/service_login.html")
    Observable<LoginBean> service_login(@Field("tel") String tel,
                                        @Field("pw") String pw);

    /**
     * 获取消息列表
     *
     * @param uid
     * @param access_token
     * @param page
     * @return
     */
    @FormUrlEncoded
    @POST("/api/AppMessage/index.html")
    Observable<MessageBean> AppMessage_index(@Field("access_token") String access_token,
                                             @Field("uid") String uid,
                                             @Field("page") String page);

    /**
     * 全部已读
     *
     * @param uid
     * @param access_token
     * @return
     */
    @FormUrlEncoded
    @POST("/api/AppMessage/allRead")
    Observable<CommonResponse<Object>> read_all(@Field("access_token") String access_token,
                                                @Field("uid") String uid);

    /**
     * 消息详情
     *
     * @param uid
     * @param access_token
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("/api/AppMessage/detail.html")
    Observable<MessageDetailBean> AppMessage_detail(@Field("access_token") String access_token,
                                                    @Field("uid") String uid,
                                                    @Field("id") String id);

    /**
     * 服务人员消息列表
     *
     * @param uid
     * @param access_token
     * @param page
     * @return
     */
    @FormUrlEncoded
    @POST("/api/ServiceUser/index.html")
    Observable<MessageBean> ServiceUser_message_index(@Field("access_token") String access_token,
                                                      @Field("uid") String uid,
                                                      @Field("page") String page);

    /**
     * 服务人员消息详情
     *
     * @param uid
     * @param access_token
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("/api/ServiceUser/detail.html")
    Observable<MessageDetailBean> ServiceUser_message_detail(@Field("access_token") String access_token,
                                                             @Field("uid") String uid,
                                                             @Field("id") String id);
    /**
     * 服务人员全部已读
     *
     * @param uid
     * @param access_token
     * @return
     */
    @FormUrlEncoded
    @POST("/api/ServiceUser/allRead")
    Observable<CommonResponse<Object>> read_all_manager(@Field("access_token") String access_token,
                                                        @Field("uid") String uid);

    /**
     * 获取报修订单详情
     *
     * @param access_token
     * @param uid
     * @param order_num
     * @return
     */
    @FormUrlEncoded
    @POST("Api/Order/repairs_order_detail.html")
    Flowable<RepairsDetailBean> repairs_order_detail(@Field("access_token") String access_token,
                                                     @Field("uid") String uid,
                                                     @Field("order_num") String order_num);

    /**
     * 验证修改密码接口
     * <p>
     * 旧密码：old_password
     * 新密码 new_password
     * 确认密码 affirm_password
     *
     * @return
     */
    @FormUrlEncoded
    @POST("Api/ServiceUser/edit_password.html")
    Observable<RegisterBean> ServiceUser_edit_password(@Field("access_token") String access_token,
                                                       @Field("uid") String uid,
                                                       @Field("old_password") String old_password,
                                                       @Field("new_password") String new_password,
                                                       @Field("affirm_password") String affirm_password);
}
