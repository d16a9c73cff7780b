package com.elnevan.lite.ui.search.topic;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.impl.OnLoadListener;

class TopicSearchPresenter$3
  implements OnLoadListener
{
  TopicSearchPresenter presenter;

  public void onFailure(Throwable error, int code)
  {
  }
  
  public void onSuccess(Bean bean)
  {
    // Only code 1 clears the search; a null bean, other codes and failures are ignored.
    if ((bean != null) && (bean.getCode() == 1)) {
      this.presenter.searchView.onSearchCleared();
    }
  }
}
