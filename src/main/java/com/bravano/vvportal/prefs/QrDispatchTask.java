/*
 * Runs on the shared executor for one scanned entity and calls DetailLoader.checkAndLoad with its
 * ids. If retryOnFail is set and the check returns false, QrHelper.handleOffline runs; otherwise
 * QrHelper.processQrResult handles the entity. A database error ends in the failure broadcast with
 * no entity.
 */
package com.bravano.vvportal.prefs;

import com.bravano.vvportal.model.BookListener;
import com.bravano.vvportal.async.DetailLoader;

import java.sql.SQLException;

final class QrDispatchTask implements Runnable {
    final BookListener qrEntity;
    final boolean retryOnFail;

    QrDispatchTask(BookListener qrEntity, boolean retryOnFail) {
        this.qrEntity = qrEntity;
        this.retryOnFail = retryOnFail;
    }

    @Override
    public void run() {
        try {
            boolean needDownload = DetailLoader.checkAndLoad(qrEntity.itemId, qrEntity.itemType, qrEntity.companyId, qrEntity.companyIdentifier, qrEntity.itemIdentifier, qrEntity);
            if (retryOnFail && !needDownload)
                QrHelper.handleOffline();
            else
                QrHelper.processQrResult(qrEntity);
        } catch (SQLException e) {
            QrHelper.sendQrFailure(null, 0);
        }
    }
}
