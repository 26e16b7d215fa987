/*
 * A host implements only the abstract callbacks. Each default method forwards its arguments, in
 * the same order, to one of them. The exceptions are requestIssueDetails, which builds an Issues
 * first, and updateIssueFavourite, which does nothing. Arguments match by position, not by name,
 * so an alias's parameter names often differ from those of its target. Changing a core callback's
 * parameter order changes what every alias feeding it delivers.
 */
package listeners;

import com.evrorex.maglibrary.models.ForexPrice;
import com.evrorex.maglibrary.models.GetMagazineData;
import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.UserDetails;

/**
 * The activity that hosts a magazine's page and its issue lists (IssueActivityNew). The
 * fragments ask it to open, buy or share issues, to show dialogs and progress and to sign the
 * user in. The several names the fragments use for one request all lead to the same method.
 */
public interface IssueListHost {

    void onMagazineInfoLoaded(UserDetails userDetails, ForexPrice forexData, GetMagazineData magazineData, String shareText);

    void onAgeRestricted();

    void showArticles();

    void setToolbarTitle(String title);

    void openPdfPage(String name, String isId, String isContainSection);

    void onShareRequested(String isDescription, int platform);

    void showIssueListFragment();

    void onIssuePurchaseRequested(Issues issue, String isNotID, String catALog, boolean showSuccessMsg, boolean save);

    void requestAutoLogin();

    void openLogin();

    void onLoadingStarted();

    void onLoadingFinished();

    void onInfoRequested(String isIconColor, String isLayout, String isBackgroundColor, String isTitle);

    void onSubscribeRequested();

    void showSpecialIssues();

    void onIssueClicked(String mid, Issues issue, boolean isSeiIssue);

    default void updateMagazineInfo(UserDetails userDetails, ForexPrice forexData, GetMagazineData magazineData, String shareText) {
        onMagazineInfoLoaded(userDetails, forexData, magazineData, shareText);
    }

    default void showAgeRestricted() {
        onAgeRestricted();
    }

    default void showAllArticles() {
        showArticles();
    }

    default void setTitle(String title) {
        setToolbarTitle(title);
    }

    default void setMagazineName(String name) {
        setToolbarTitle(name);
    }

    /**
     * Positional forwarding: editionId fills openPdfPage's isId and purchaseType fills
     * isContainSection. openIssueFor and openIssues below do the same.
     */
    default void openReader(String name, String editionId, String purchaseType) {
        openPdfPage(name, editionId, purchaseType);
    }

    default void openIssueFor(String name, String editionId, String purchaseType) {
        openPdfPage(name, editionId, purchaseType);
    }

    default void openIssues(String name, String editionId, String purchaseType) {
        openPdfPage(name, editionId, purchaseType);
    }

    default void shareIssue(String description, int platform) {
        onShareRequested(description, platform);
    }

    default void showMore(String description, int platform) {
        onShareRequested(description, platform);
    }

    default void listAllIssues() {
        showIssueListFragment();
    }

    default void showAllIssues() {
        showIssueListFragment();
    }

    /**
     * type and userId land in onIssuePurchaseRequested's isNotID and catALog slots. openIssue and
     * purchaseIssue below forward identically.
     */
    default void openIssueReader(Issues issue, String type, String userId, boolean showSuccessMsg, boolean save) {
        onIssuePurchaseRequested(issue, type, userId, showSuccessMsg, save);
    }

    default void openIssue(Issues issue, String type, String userId, boolean showSuccessMsg, boolean save) {
        onIssuePurchaseRequested(issue, type, userId, showSuccessMsg, save);
    }

    default void purchaseIssue(Issues issue, String type, String userId, boolean showSuccessMsg, boolean save) {
        onIssuePurchaseRequested(issue, type, userId, showSuccessMsg, save);
    }

    /**
     * An issue tapped in the list before its details are known: opened like any other issue that
     * has not been downloaded yet.
     */
    default void requestIssueDetails(String magazineId, String editionId, String ownedType, String freeIssue) {
        Issues issue = new Issues();
        issue.setMid(magazineId);
        issue.setEditionId(editionId);
        issue.setDownloadPercentage("");
        // The order differs from this method's parameters: freeIssue goes into the second slot
        // (isNotID), ownedType goes into the third (catALog), and both flags are passed as true.
        onIssuePurchaseRequested(issue, freeIssue, ownedType, true, true);
    }

    /**
     * This overload is chosen by its three-argument list and goes to onIssueClicked, not to the
     * purchase path of the five-argument openIssue.
     */
    default void openIssue(String mid, Issues issue, boolean isSeiIssue) {
        onIssueClicked(mid, issue, isSeiIssue);
    }

    default void showLogin() {
        openLogin();
    }

    /**
     * Both showNewUserPrompt and promptNewUser trigger requestAutoLogin, not the login screen that
     * showLogin opens.
     */
    default void showNewUserPrompt() {
        requestAutoLogin();
    }

    default void promptNewUser() {
        requestAutoLogin();
    }

    /**
     * Three progress aliases share onLoadingStarted. The four completion aliases below, including
     * the loaded and error signals, share onLoadingFinished, so the host cannot tell which one
     * fired.
     */
    default void showProgress() {
        onLoadingStarted();
    }

    default void showFavouriteProgress() {
        onLoadingStarted();
    }

    default void showLoadingMore() {
        onLoadingStarted();
    }

    default void hideProgress() {
        onLoadingFinished();
    }

    default void dismissLoading() {
        onLoadingFinished();
    }

    default void onIssuesLoaded() {
        onLoadingFinished();
    }

    default void onIssueDetailsError() {
        onLoadingFinished();
    }

    /**
     * Arguments go by position into onInfoRequested, so title fills isIconColor and description
     * fills isTitle. The two aliases below do the same.
     */
    default void showDescription(String title, String notes, String name, String description) {
        onInfoRequested(title, notes, name, description);
    }

    default void showMagazineDescription(String title, String notes, String name, String description) {
        onInfoRequested(title, notes, name, description);
    }

    default void showIssueDescription(String title, String notes, String name, String description) {
        onInfoRequested(title, notes, name, description);
    }

    default void showAllSpecialIssues() {
        showSpecialIssues();
    }

    /**
     * purchase() starts a subscription through onSubscribeRequested, not an issue purchase.
     */
    default void purchase() {
        onSubscribeRequested();
    }

    /**
     * The issue page keeps the favourite state itself; the host has nothing of its own to update.
     */
    default void updateIssueFavourite(String accessType, Issues issue, boolean isFavourite) {
    }
}
