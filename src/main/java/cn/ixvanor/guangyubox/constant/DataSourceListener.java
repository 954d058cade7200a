/*
 * Abstract callback base for server results. Every method has an empty body, so a subclass
 * overrides only the callbacks for the requests it makes, and the rest do nothing. Results arrive
 * as typed beans, generic lists, raw entity strings, response codes with messages, or exceptions.
 * One listener instance can receive several kinds of result.
 */
package cn.ixvanor.guangyubox.constant;

import cn.ixvanor.guangyubox.bean.CategoryBean;
import cn.ixvanor.guangyubox.bean.DiscoverDetailBean;
import cn.ixvanor.guangyubox.bean.FoundBean;
import cn.ixvanor.guangyubox.bean.GameDetailBean;
import cn.ixvanor.guangyubox.bean.GiftBean;
import cn.ixvanor.guangyubox.bean.GiftCodeBean;
import cn.ixvanor.guangyubox.bean.GiftInfoBean;
import cn.ixvanor.guangyubox.bean.Ht5Bean;
import cn.ixvanor.guangyubox.bean.MustPlayInfoBean;
import cn.ixvanor.guangyubox.bean.MyGiftBean;
import cn.ixvanor.guangyubox.bean.NewGameBean;
import cn.ixvanor.guangyubox.bean.NewStarSelectBean;
import cn.ixvanor.guangyubox.bean.RecommendSearchBean;
import cn.ixvanor.guangyubox.bean.SearchBean;
import cn.ixvanor.guangyubox.bean.SelfUpdataInfo;
import cn.ixvanor.guangyubox.bean.StrategyDetailBean;
import cn.ixvanor.guangyubox.bean.User;
import cn.ixvanor.guangyubox.bean.VideoBean;

import java.util.List;

/**
 * 文件名：DataSourceListener
 * <p>描述：数据返回接口，所有从服务器获取数据都是异步处理，统一使用该接口返回数据<br>
 */
public abstract class DataSourceListener
{
    /**
     * E is bound per call, so an override must keep the type parameter and cannot narrow it to one
     * bean type; the receiver has to cast elements itself.
     */
    public <E> void onComplete(List<E> result){}

    public void onGiftInfoBean(GiftInfoBean giftInfoBean){}
    public void onGiftBean(GiftBean giftBean){}
    public void onMyGiftBean(MyGiftBean mygiftBean){}
    public void onNewStarSelectBean(NewStarSelectBean newStarSelectBean){}
    public void onVideoBean(VideoBean videoBean){}
    public void onFoundBean(FoundBean foundBean){}
    public void onSearchResult(SearchBean searchbean){}
    public void onRecommendSearchResult(RecommendSearchBean recommendserachbean){}
    public void onMustPlayInfoBeanResult(MustPlayInfoBean mustPlayInfoBean){}


    public void onNewGameList(NewGameBean newgamebean){}
    public void onCategoryList(CategoryBean categorybean){}
    public void onDiscoverDetail(DiscoverDetailBean detailbean){}


    public void onHt5Bean(Ht5Bean ht5bean){}
    public void onGiftCodeBean(GiftCodeBean giftCodeBean){}

    public void onGameDetail(GameDetailBean detailbean){}

    public void onStrategyDetail(StrategyDetailBean detailbean){}

    public void onFeedback(int response){}

    public void onSelfCheck(SelfUpdataInfo updateinfo){}

    /**
     * Carries a raw entity string rather than a parsed bean.
     */
    public void postEntity(String entity){}

    public void onload(User user){}
    /**
     * Failure callbacks take a response code plus a message and are separate from their success
     * pairs, so a subclass that needs to see failures must override these as well.
     */
    public void onLoginFail(int responseCode, String msg) {}
    public void onRegister(User user){}
    public void onRegisterFail(int responseCode, String msg) {}

    public void onSubmit(int responseCode, String entity){}
    /**
     * With the empty default, an exception passed here has no effect unless a subclass overrides
     * it.
     */
    public void onException(Exception e) {}
}
