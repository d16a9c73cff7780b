/*
 * Pairs the cash-record view's result and error callbacks with an empty presenter interface.
 */
package com.elnevan.lite.ui.personal.wallet;

import com.elnevan.lite.bean.CashRecordsBean;

import java.util.List;

public interface CashRecordContract {
    interface ICashRecordView{
        void showRecords(List<CashRecordsBean> bean);
        void showError();
    }

    interface ICashRecordPresenter{

    }
}
