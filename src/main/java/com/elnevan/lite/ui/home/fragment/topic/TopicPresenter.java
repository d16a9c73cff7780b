/*
 * Holds the topic view that the load listeners in this package call back into.
 */
package com.elnevan.lite.ui.home.fragment.topic;

public class TopicPresenter implements TopicContract.ITopicPresenter {

    TopicContract.ITopicView topicView;//话题视图接口

}
