package com.elnevan.lite.ui.search.topic;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.impl.OnLoadListener;

class TopicSearchPresenter$4
  implements OnLoadListener
{
  TopicSearchPresenter presenter;
  
  public void onFailure(Throwable error, int code) {}
  
  public void onSuccess(Bean bean)
  {
    // Only code 1 reports empty results; null, other codes and failures do nothing.
    if ((bean != null) && (bean.getCode() == 1)) {
      this.presenter.searchView.onResultsEmpty();
    }
  }
}
