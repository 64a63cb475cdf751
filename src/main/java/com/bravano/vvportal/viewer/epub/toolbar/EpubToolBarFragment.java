/*
 * Builds the EPUB reader's bottom toolbar on top of ViewerToolbarFragment and edits the reading
 * preferences held in the activity's ViewerEpubState: font size, page color, night mode,
 * brightness and reading position. onCreateView takes that state from EpubActivity before binding
 * and filling the views, so the handlers and both seek listeners read and write the same shared
 * object. Clicks go through onClick to small handlers that change the state and report the change
 * through a ToolBarCallback. For font size and page color the handlers also store the value with
 * EpubSettings. The two seek bars are handled by BrightnessSeekListener and ProgressSeekListener,
 * which call back into this fragment's package-private fields and methods.
 */
package com.bravano.vvportal.viewer.epub.toolbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravano.vvportal.async.DialogHelper;
import com.bravano.vvportal.async.EpubSettings;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.viewer.activity.EpubActivity;
import com.bravano.vvportal.viewer.controls.ViewerToolbarFragment;
import com.bravano.vvportal.viewer.epub.menu.EpubMenuDialog;
import com.bravano.vvportal.viewer.epub.model.EpubChapter;
import com.bravano.vvportal.viewer.epub.model.EpubTocEntry;
import com.bravano.vvportal.viewer.epub.engine.EpubPagerHolder;
import com.bravano.vvportal.viewer.epub.state.ViewerEpubState;
import com.zjupress.aHsBsV1.R;

public class EpubToolBarFragment extends ViewerToolbarFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Same object as EpubActivity.bookState and the base class's viewerState, and read by both
     * seek listeners, so it must be assigned before any listener can fire.
     */
    ViewerEpubState readerState;
    /**
     * Upper end of the brightness bar, cast to 255 in setupViews; the bar value is passed on
     * unscaled.
     */
    private final float maxBrightness = 255.0f;

    private Button prevSectionButton;
    private Button nextSectionButton;
    private ImageButton nightModeButton;
    private ImageButton fontSettingButton;

    private RelativeLayout settingBar;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;

    private SeekBar brightnessSeekBar;

    private ImageButton systemFontButton;

    private ImageButton kaiFontButton;

    private ImageButton songFontButton;

    private ImageButton heiFontButton;

    private ImageButton colorAButton;

    private ImageButton colorBButton;

    private ImageButton colorCButton;

    private ImageButton colorDButton;

    private ImageButton colorEButton;

    private ImageButton colorFButton;

    /**
     * Package-private so ProgressSeekListener can read the position and show or hide the title
     * text.
     */
    SeekBar progressSeekBar;
    TextView progressText;

    /**
     * Copied from readerState.isLand once per onCreateView; updatePageText uses this copy, not the
     * live state.
     */
    private boolean horizontalMode;

    /**
     * Returns a new fragment without arguments; everything it shows comes from the activity in
     * onCreateView.
     */
    public static EpubToolBarFragment showAudioInfo() {

        return new EpubToolBarFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewer_fragment_epub_tool_bar, container, false);
        // readerState has to be set before setupViews, which reads its brightness and page color;
        // the cast expects the host to be an EpubActivity.
        readerState = ((EpubActivity) viewerActivity).bookState;
        // The base class works through viewerState; both fields point to the same state object.
        viewerState = readerState;
        horizontalMode = readerState.isLand;
        bindViews(v);
        setupViews();
        initVolleyTag(savedInstanceState);
        refreshToolbarState();
        // Listeners are attached after the initial brightness and progress values are written, so
        // those writes don't reach the listeners.
        setupListeners();
        // Restores the setting bar's visibility from readerState, without animation, each time the
        // view is created.
        updateSettingBarVisibility();
        showSwitchTool();
        bookNameText.setText(readerState.book.name);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        nightModeButton = view.findViewById(R.id.btn_footer_night_mode);
        fontSettingButton = view.findViewById(R.id.btn_footer_font_setting);
        prevSectionButton = view.findViewById(R.id.btn_prev_section);
        nextSectionButton = view.findViewById(R.id.btn_next_section);
        progressSeekBar = view.findViewById(R.id.progress_seek_bar);
        progressText = view.findViewById(R.id.progress_text_info);
        settingBar = view.findViewById(R.id.ll_footer_setting_bar);
        brightnessSeekBar = view.findViewById(R.id.brightness_seek_bar);
        zoomOutButton = view.findViewById(R.id.font_zoom_out);
        zoomInButton = view.findViewById(R.id.font_zoom_in);

        systemFontButton = view.findViewById(R.id.font_system);
        kaiFontButton = view.findViewById(R.id.font_kai);
        songFontButton = view.findViewById(R.id.font_song);
        heiFontButton = view.findViewById(R.id.font_hei);

        colorAButton = view.findViewById(R.id.color_a);
        colorBButton = view.findViewById(R.id.color_b);
        colorCButton = view.findViewById(R.id.color_c);
        colorDButton = view.findViewById(R.id.color_d);
        colorEButton = view.findViewById(R.id.color_e);
        colorFButton = view.findViewById(R.id.color_f);
    }

    private void setupViews() {
        // The reading-position bar stays hidden until setProgressAndMax supplies a range.
        progressSeekBar.setVisibility(View.INVISIBLE);
        brightnessSeekBar.setMax((int) maxBrightness);
        restoreBrightness();
        updateThemeSelection();
    }

    /**
     * Stores a ToolBarCallback in the base class field; the casts in onClick, handleThemeClick,
     * applyFontSize and ProgressSeekListener expect this type.
     */
    public void setToolBarCallback(ToolBarCallback callback) {
        this.callback = callback;
    }

    public void setBookmarkSelected(boolean b) {
        if (b) {
            bookmarkButton.setSelected(true);
        } else {
            bookmarkButton.setSelected(false);
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        setProgressListener();
        setBrightnessListener();
        prevSectionButton.setOnClickListener(this);
        nextSectionButton.setOnClickListener(this);
        nightModeButton.setOnClickListener(this);
        fontSettingButton.setOnClickListener(this);
        settingBar.setOnTouchListener(this);
        zoomOutButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        systemFontButton.setOnClickListener(this);
        kaiFontButton.setOnClickListener(this);
        songFontButton.setOnClickListener(this);
        heiFontButton.setOnClickListener(this);
        colorAButton.setOnClickListener(this);
        colorBButton.setOnClickListener(this);
        colorCButton.setOnClickListener(this);
        colorDButton.setOnClickListener(this);
        colorEButton.setOnClickListener(this);
        colorFButton.setOnClickListener(this);
    }

    private void setProgressListener() {
        progressSeekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
    }

    /**
     * Runs on every bar movement and on touch start, and does nothing until EpubActivity reports
     * its data ready.
     */
    void updateSectionTitle() {
        if (((EpubActivity)viewerActivity).isDataReady()) {
            // show the title of the table-of-contents entry for the chapter at the seek position
            int offset = progressSeekBar.getProgress() + 1;
            // Maps the bar position to a chapter using the position plus one; for example,
            // position 0 looks up offset 1.
            EpubChapter epubChapter = EpubPagerHolder.getInstance().getRangeAtOffset(offset);
            // Linear scan of the table of contents: the first entry whose chapterNo equals the
            // chapter's section wins, and the title stays empty when none matches.
            int size = readerState.epubMenuArray.size();
            String sectionTitle = "";
            for (int i = 0; i < size; i++) {
                EpubTocEntry tocEntry = (EpubTocEntry) readerState.epubMenuArray.get(i);
                if (tocEntry.chapterNo == epubChapter.section) {
                    sectionTitle = tocEntry.title;
                    break;
                }
            }

            progressText.setText(sectionTitle);
        }
    }

    private void setBrightnessListener() {
        brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
    }

    /**
     * Only moves the bar to the stored value; it does not change the window brightness here.
     */
    private void restoreBrightness() {
        int b = readerState.pageBrightness;
        brightnessSeekBar.setProgress(b);
    }

    public void hideAudioInfo() {
        progressSeekBar.setVisibility(View.INVISIBLE);
    }

    public void hideMenuSelection() {
        footerMenuButton.setSelected(false);
    }

    public void applyImmersiveMode() {
        pageNumberText.setText("");
    }

    /**
     * Plain visibility switch with no animation, unlike hideSettingBar and showSettingBar.
     */
    private void updateSettingBarVisibility() {
        if (readerState.settingBarVisible) {
            settingBar.setVisibility(View.VISIBLE);
        } else {
            settingBar.setVisibility(View.INVISIBLE);
        }
    }

    private void toggleSettingBar() {
        if (readerState.settingBarVisible) {
            hideSettingBar();
        } else {
            showSettingBar();
        }
    }

    /**
     * Animates only when the bar is shown, but always deselects the font button and clears the
     * flag, so it can be called again from hideToolbars, the menu button and seeking.
     */
    final void hideSettingBar() {
        if (readerState.settingBarVisible) {
            animateTranslationY(settingBar, 0, settingBar.getHeight(), 200, true);
        }
        fontSettingButton.setSelected(false);
        readerState.settingBarVisible = false;
    }

    private void showSettingBar() {
        // Made visible before the slide-in animation starts, so the bar is drawn while it moves.
        settingBar.setVisibility(View.VISIBLE);
        animateTranslationY(settingBar, settingBar.getHeight(), 0, 200, false);
        readerState.settingBarVisible = true;
        fontSettingButton.setSelected(true);
        // On phones the setting bar takes the place of the footer and the switch button;
        // showSwitchTool keeps the switch button hidden while the bar is open.
        if (!DisplayUtil.isPad()) {
            footerBar.setVisibility(View.INVISIBLE);
            switchToolButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears all six color buttons and the night button, then selects one. Night mode wins when
     * the activity's keepScreenOn flag is set; otherwise the color button matching
     * readerState.pageColor is selected. Any other pageColor leaves none selected.
     */
    private void updateThemeSelection() {

        colorAButton.setSelected(false);
        colorBButton.setSelected(false);
        colorCButton.setSelected(false);
        colorDButton.setSelected(false);
        colorEButton.setSelected(false);
        colorFButton.setSelected(false);
        nightModeButton.setSelected(false);

        if (viewerActivity.keepScreenOn) {
            nightModeButton.setSelected(true);
        } else {
            String pageColor = readerState.pageColor;
            switch (pageColor) {
                case "#f6f5f1":
                    colorAButton.setSelected(true);
                    break;
                case "#f1ece1":
                    colorBButton.setSelected(true);
                    break;
                case "#f0e2cd":
                    colorCButton.setSelected(true);
                    break;
                case "#c6dfc8":
                    colorDButton.setSelected(true);
                    break;
                case "#cadeef":
                    colorEButton.setSelected(true);
                    break;
                case "#a4a4a4":
                    colorFButton.setSelected(true);
                    break;
            }
        }
    }

    @Override
    public void showSwitchTool() {
        // On phones the switch tool stays hidden while the setting bar is open.
        if (DisplayUtil.isPad() || !readerState.settingBarVisible) {
            super.showSwitchTool();
        }
    }

    @Override
    protected void showToolbars() {
        super.showToolbars();
    }

    @Override
    protected void hideToolbars() {
        super.hideToolbars();
        // Closing the toolbars also closes the setting bar and records it as hidden.
        hideSettingBar();
    }

    @Override
    protected void onSearchClick() {

    }

    @Override
    protected void onFooterMenuClick() {
        // Reuses a menu dialog already registered under this tag, otherwise creates one. The
        // footer button stays selected until hideMenuSelection clears it.
        EpubMenuDialog menuDialog = (EpubMenuDialog) fragmentManager.findFragmentByTag("tag_frag_epub_menu");
        if (menuDialog != null) {
            menuDialog.show(fragmentManager, "tag_frag_epub_menu");
        } else {
            EpubMenuDialog.newInstance().show(fragmentManager, "tag_frag_epub_menu");
        }
        footerMenuButton.setSelected(true);
        hideSettingBar();
    }

    @Override
    protected void onShareClick() {
        // The cover URL is built from the book's type, company identifier, identifier and cover;
        // the current readSection and serialNo are passed along too.
        DialogHelper.showShareDialog(ImageLoader.getCoverUrl(readerState.book.type, readerState.book.companyIdentifier, readerState.book.identifier, readerState.book.cover,
                false), readerState
                .book.name, readerState.book.author, fragmentManager, readerState.book.id, readerState.book.companyId, readerState.readSection, readerState.serialNo);
    }

    public void hideButtons() {
        loginButton.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the early return below then skips only the
        // EPUB-specific handling.
        super.onClick(v);
        if (ScreenUtil.isFrequentCall()) return;

        onViewClick(v);

        switch (v.getId()) {
            case R.id.btn_prev_section:
                if (callback != null) {
                    ((ToolBarCallback) callback).onPrevSection();
                }
                break;
            case R.id.btn_next_section:
                if (callback != null) {
                    ((ToolBarCallback) callback).onNextSection();
                }
                break;
            case R.id.btn_footer_night_mode:
            case R.id.color_a:
            case R.id.color_b:
            case R.id.color_c:
            case R.id.color_d:
            case R.id.color_e:
            case R.id.color_f:
                handleThemeClick(v);
                break;
            case R.id.btn_footer_font_setting:
                toggleSettingBar();
                break;
            case R.id.font_zoom_out:
                decreaseFontSize();
                break;
            case R.id.font_zoom_in:
                increaseFontSize();
                break;
        }
    }

    /**
     * Steps the font size down by 2 within 18 to 30; at 18 nothing changes and needApply is false.
     * Any size outside these even steps resets to 24, so for 23 this button raises it to 24.
     */
    private void decreaseFontSize() {
        boolean needApply = true;
        switch (readerState.fontSize) {
            case 18:
                needApply = false;
                break;
            case 20:
                readerState.fontSize = 18;
                break;
            case 22:
                readerState.fontSize = 20;
                break;
            case 24:
                readerState.fontSize = 22;
                break;
            case 26:
                readerState.fontSize = 24;
                break;
            case 28:
                readerState.fontSize = 26;
                break;
            case 30:
                readerState.fontSize = 28;
                break;
            default:
                readerState.fontSize = 24;
        }
        applyFontSize(needApply);
    }

    /**
     * Mirror of decreaseFontSize: steps up by 2, stops at 30 with needApply false, and resets any
     * other size to 24.
     */
    private void increaseFontSize() {
        boolean needApply = true;
        switch (readerState.fontSize) {
            case 18:
                readerState.fontSize = 20;
                break;
            case 20:
                readerState.fontSize = 22;
                break;
            case 22:
                readerState.fontSize = 24;
                break;
            case 24:
                readerState.fontSize = 26;
                break;
            case 26:
                readerState.fontSize = 28;
                break;
            case 28:
                readerState.fontSize = 30;
                break;
            case 30:
                needApply = false;
                break;
            default:
                readerState.fontSize = 24;
        }
        applyFontSize(needApply);
    }

    /**
     * Without a callback nothing happens, not even the selection refresh at the end.
     */
    private void handleThemeClick(View v) {
        if (callback != null) {
            String color;
            if (v.getId() == R.id.btn_footer_night_mode) {
                hideSettingBar();
                // Night mode is tracked by the activity's keepScreenOn flag. Turning it off sends
                // the saved pageColor again. Turning it on sends #000000 but leaves pageColor
                // untouched, so the earlier page color returns later. Night mode is not written to
                // EpubSettings.
                if (viewerActivity.keepScreenOn) {
                    color = readerState.pageColor;
                    readerState.fontColor = "#333333";
                    viewerActivity.setKeepScreenOn(false);
                } else {
                    readerState.fontColor = "#666666";
                    viewerActivity.setKeepScreenOn(true);
                    color = "#000000";
                }
                ((ToolBarCallback) callback).onThemeChanged(color);
            } else {
                // Starts from the current pageColor, so an id not listed below keeps it.
                color = readerState.pageColor;
                switch (v.getId()) {
                    case R.id.color_a:
                        color = "#f6f5f1";
                        break;
                    case R.id.color_b:
                        color = "#f1ece1";
                        break;
                    case R.id.color_c:
                        color = "#f0e2cd";
                        break;
                    case R.id.color_d:
                        color = "#c6dfc8";
                        break;
                    case R.id.color_e:
                        color = "#cadeef";
                        break;
                    case R.id.color_f:
                        color = "#a4a4a4";
                        break;
                }

                // Applies and stores the color when it differs from the current one, or when night
                // mode is on, so tapping the current color still leaves night mode. For example,
                // tapping color_a while pageColor is already #f6f5f1 and night mode is off sends
                // nothing.
                if (!color.equals(readerState.pageColor) || viewerActivity.keepScreenOn) {
                    readerState.pageColor = color;
                    readerState.fontColor = "#333333";

                    ((ToolBarCallback) callback).onThemeChanged(readerState.pageColor);
                    EpubSettings.setEpubPageColor(readerState.pageColor);
                }
                if (viewerActivity.keepScreenOn) {
                    viewerActivity.setKeepScreenOn(false);
                }
            }
            // Runs after keepScreenOn has been updated, because the selection depends on that
            // flag.
            updateThemeSelection();
        }
    }

    /**
     * Shows a limit toast whenever the size is 30 or 18, including on the click that reaches the
     * limit. The callback and EpubSettings are told only when the size changed.
     */
    private void applyFontSize(boolean needApply) {
        if (readerState.fontSize == 30) {
            Toast.makeText(viewerActivity, R.string.sts_10015, Toast.LENGTH_SHORT).show();
        } else if (readerState.fontSize == 18) {
            Toast.makeText(viewerActivity, R.string.sts_10016, Toast.LENGTH_SHORT).show();
        }
        updateFontButtons();

        if (needApply && callback != null) {
            ((ToolBarCallback) callback).onFontSizeChanged();
            EpubSettings.setEpubFontSize(readerState.fontSize);
        }
    }

    /**
     * At 18 only the out button is changed and at 30 only the in button. Leaving a limit goes
     * through the last branch, which enables both again.
     */
    private void updateFontButtons() {
        if (18 == readerState.fontSize) {
            zoomOutButton.setEnabled(false);
        } else if (30 == readerState.fontSize) {
            zoomInButton.setEnabled(false);
        } else {
            zoomOutButton.setEnabled(true);
            zoomInButton.setEnabled(true);
        }
    }

    public void setProgress(int progress) {
        progressSeekBar.setProgress(progress);
    }

    /**
     * The first argument becomes the bar's maximum and the second its position; the bar becomes
     * visible here.
     */
    public void setProgressAndMax(int progress, int offsetForCheckPay) {
        progressSeekBar.setMax(progress);
        progressSeekBar.setProgress(offsetForCheckPay);
        progressSeekBar.setVisibility(View.VISIBLE);
    }

    /**
     * In horizontal mode a pair of pages shows as start-end/total, so 3, 4, 10 gives 3-4/10.
     * Unless isShiduSection is set, a start of 0 or less shows only end/total (0, 1, 10 gives
     * 1/10). An end past totalCount shows only start/total (10, 11, 10 gives 10/10). Vertical mode
     * always shows start/total.
     */
    public void updatePageText(int startPageIndex, int endPageIndex, int totalCount) {
        if (horizontalMode) {
            if (!readerState.isShiduSection) {
                if (startPageIndex <= 0)
                    pageNumberText.setText(String.format("%d/%d", endPageIndex, totalCount));
                else {
                    if (endPageIndex > totalCount) {
                        pageNumberText.setText(String.format("%d/%d", startPageIndex, totalCount));
                    } else {
                        pageNumberText.setText(String.format("%d-%d/%d", startPageIndex, endPageIndex, totalCount));
                    }
                }
            } else {
                if (endPageIndex > totalCount) {
                    pageNumberText.setText(String.format("%d/%d", startPageIndex, totalCount));
                } else {
                    pageNumberText.setText(String.format("%d-%d/%d", startPageIndex, endPageIndex, totalCount));
                }
            }
        } else {
            pageNumberText.setText(String.format("%d/%d", startPageIndex, totalCount));
        }
    }
}
