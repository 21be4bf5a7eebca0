/*
 * Models one node of a subject tree that is stored in the ORMLite table "subj" and mapped to and
 * from short JSON keys. Parent and child links exist only as a numeric parentId in storage and are
 * resolved lazily through ContentService, then cached on the object, so a node loaded alone can
 * still walk up or down the tree. Besides catalog data (pricing, payment, publishing details,
 * logo), it caches Android menu views, searches its subtree for video or audio, and opens a
 * details screen. When updated from incoming data, updateSpecial first copies the device-local
 * flags back from the stored row so the update does not wipe them.
 */
package self.tutorial.english.app.model.general;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

import self.tutorial.english.R;
import self.tutorial.english.SubjectDetailsActivity;
import self.tutorial.english.app.enums.ESubjectParsingType;
import self.tutorial.english.app.enums.ESubjectType;
import self.tutorial.english.app.model.EHModel;
import self.tutorial.english.app.model.transaction.Transaction;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.DatabaseService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.viewmodel.menu.LocalMenu;

/**
 * Fields are in three groups: those with both JsonProperty and DatabaseField are read from JSON
 * and persisted; those with JsonIgnore and DatabaseField are persisted but never come from JSON,
 * so updateSpecial must preserve them; those with only JsonIgnore live in memory and are rebuilt
 * on demand.
 */
@SuppressWarnings("unused")
@DatabaseTable(tableName="subj")
public class Subject extends EHModel
{
    /**
     * Compared against ESubjectType constants such as FRONTEND and CONTAINER in isTopSubject and
     * isOneChildInParent.
     */
    @JsonProperty("tp")
    @DatabaseField(columnName = "tp")
    protected int type;

    @JsonProperty("wt")
    @DatabaseField(columnName = "wt")
    protected int weight;

    /**
     * Defaults to true, so a subject whose JSON omits "vs" is shown.
     */
    @JsonProperty("vs")
    @DatabaseField(columnName = "vs")
    protected boolean visible = true;

    @JsonIgnore
    @DatabaseField(defaultValue = "false")
    protected boolean checked = false;

    @JsonProperty("usr")
    @DatabaseField(columnName = "usr", defaultValue = "false")
    protected boolean custom = false;

    /**
     * Selects the label returned by getCustomOpenTitle; values other than
     * ESubjectParsingType.SUBTITLE and TEXT give an empty label.
     */
    @JsonProperty("ptp")
    @DatabaseField(columnName = "ptp")
    protected int customType;

    /**
     * Comma-separated list that getCustomFileTypesArray splits without trimming.
     */
    @JsonProperty("ext")
    @DatabaseField(columnName = "ext")
    protected String customFileTypes;

    /**
     * A price above zero together with a non-empty paymentId is what makes isLocked return true.
     */
    @JsonProperty("pr")
    @DatabaseField(columnName = "pr", defaultValue = "0.0")
    protected double price;

    @JsonProperty("cr")
    @DatabaseField(columnName = "cr")
    protected String currency;

    @JsonProperty("pmt")
    @DatabaseField(columnName = "pmt")
    protected String paymentId;

    @JsonProperty("pt")
    @DatabaseField(columnName = "pt", defaultValue = "0")
    protected int paymentType;

    @JsonProperty("tlp")
    @DatabaseField(columnName = "tlp", defaultValue = "0")
    protected int paymentTrialPeriod;

    @JsonProperty("pd")
    @DatabaseField(columnName = "pd", defaultValue = "0")
    protected int paymentPeriod;

    @JsonProperty("lg")
    @DatabaseField(columnName = "lg")
    protected String logo;

    @JsonProperty("img")
    @DatabaseField(columnName = "img")
    protected String image;

    @JsonProperty("pub")
    @DatabaseField(columnName = "pub")
    protected String publisher;

    @JsonProperty("aut")
    @DatabaseField(columnName = "aut")
    protected String author;

    @JsonProperty("yow")
    @DatabaseField(columnName = "yow")
    protected String writeDate;

    @JsonProperty("yop")
    @DatabaseField(columnName = "yop")
    protected String publishDate;

    @JsonProperty("fd")
    @DatabaseField(columnName = "fd")
    protected String fullDescription;

    @JsonIgnore
    @DatabaseField(defaultValue = "false")
    protected boolean paid = false;

    @JsonIgnore
    @DatabaseField
    protected boolean favorite = false;

    @JsonIgnore
    @DatabaseField
    protected int favoriteOrder = 0;

    @JsonIgnore
    @DatabaseField
    protected boolean loaded = false;

    /**
     * Stored with the JSON key "at"; on update it is kept from the stored row only when that row
     * is locked and paid.
     */
    @JsonProperty("at")
    @DatabaseField(columnName = "at")
    protected int location;

    @JsonIgnore
    @DatabaseField
    protected boolean mySubject = false;

    /**
     * Cache filled by getParent from parentId; it is not persisted.
     */
    @JsonIgnore
    protected Subject parent;

    /**
     * Cache filled by getChilds; stays in place until updateChilds or setChilds replaces it.
     */
    @JsonIgnore
    protected List<Subject> childs;

    /**
     * Filled through ContentService.fillContent the first time getContent finds it null.
     */
    @JsonIgnore
    protected Content content;

    /**
     * Cached views for the menus, kept on the model so a menu can reuse the view it already built
     * for this subject.
     */
    @JsonIgnore
    protected View drawerMenuView;

    /**
     * The view's tag records the owner that built it, so getLocalMenuView can tell whether the
     * cached view belongs to the caller.
     */
    @JsonIgnore
    protected View localMenuView;

    @JsonIgnore
    protected View mainMenuView;

    @JsonIgnore
    protected View shopMenuView;

    @JsonProperty("acnt")
    @DatabaseField(columnName = "acnt")
    protected boolean showAsMenu;

    /**
     * True for a root (parentId 0), or for a FRONTEND subject whose parent is a CONTAINER that is
     * itself top; the check recurses up through such containers. Example: FRONTEND under a
     * CONTAINER with parentId 0 gives true; the same FRONTEND under a non-CONTAINER parent gives
     * false.
     */
    public boolean isTopSubject()
    {
        return (type == ESubjectType.FRONTEND && getParent() != null  && getParent().getType() == ESubjectType.CONTAINER && getParent().isTopSubject()) ||
                (parentId == 0);
    }

    /**
     * True for a root, or for a FRONTEND subject whose parent is top and has at most one child,
     * which here must be this subject. Calling getChilds on the parent may trigger a child query
     * through ContentService.
     */
    public boolean isOneChildInParent()
    {
        return (type == ESubjectType.FRONTEND && getParent() != null  && getParent().isTopSubject() && getParent().getChilds().size() <= 1) ||
                (parentId == 0);
    }

    public String getName()
    {
        return (name == null) ? ("") : (name);
    }

    public void setName(String value)
    {
        name = value;
    }

    public int getParentId()
    {
        return parentId;
    }

    public void setParentId(int value)
    {
        parentId = value;
    }

    public int getWeight()
    {
        return weight;
    }

    public void setWeight(int value)
    {
        weight = value;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int value)
    {
        type = value;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible) { this.visible = visible; }

    public void setParent(Subject value)
    {
        parent = value;
    }

    /**
     * Looks the parent up only once: when parent is unset and parentId is positive it asks
     * ContentService and caches the result; a root with parentId 0 returns null.
     */
    public Subject getParent()
    {
        if(parent == null && parentId > 0)
            setParent(ContentService.get().getSubject(parentId));

        return parent;
    }

    public void setChilds(List<Subject> value)
    {
        childs = value;
    }

    /**
     * Lazy load: the first call queries ContentService for this subject's children and caches the
     * list, and later calls return the same list even if the stored tree has changed.
     */
    public List<Subject> getChilds()
    {
        if (childs == null)
            setChilds(ContentService.get().getSubjectChilds(this));

        return childs;
    }

    /**
     * Drops the cached list and reloads at once, so later getChilds calls see the current
     * children.
     */
    public void updateChilds()
    {
        childs = null;
        getChilds();
    }

    /**
     * Linear search by id over the cached children; returns null when the list is null or no child
     * has that id.
     */
    public Subject getChild(int id)
    {
        if (getChilds() == null)
            return null;

        for(Subject subject : getChilds())
        {
            if(subject.getId() == id)
                return subject;
        }

        return  null;
    }

    /**
     * Depends on ContentService storing the content on this object during fillContent; the result
     * can still be null afterwards, which includeVideo and includeAudio check.
     */
    public Content getContent()
    {
        if (content == null)
            ContentService.get().fillContent(this);

        return content;
    }

    public void setContent(Content value)
    {
        content = value;
    }

    public void setChecked(boolean value)
    {
        checked = value;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setCustom(boolean value)
    {
        custom = value;
    }

    public boolean isCustom()
    {
        return custom;
    }

    public void setMySubject(boolean value) { mySubject = value; }

    public boolean isMySubject() { return mySubject; }

    public void setCustomType(int value) { customType = value; }

    public int getCustomType() { return customType; }

    public void setCustomFileTypes(String value) { customFileTypes = value; }

    public String getCustomFileTypes() { return customFileTypes; }

    /**
     * Example: "srt,vtt" gives ["srt", "vtt"], while "srt, vtt" keeps the leading space in " vtt";
     * a null field gives null rather than an empty array.
     */
    public String[] getCustomFileTypesArray()
    {
        return  (customFileTypes == null) ? (null) : (customFileTypes.split(","));
    }

    public double getPrice()
    {
        return price;
    }

    public void setPrice(double value)
    {
        price = value;
    }

    /**
     * Removes every dot and maps null to an empty string. Example: "rub." becomes "rub".
     */
    public String getCurrency()
    {
        return (currency != null) ? (currency.replace(".", "")) : ("");
    }

    public void setCurrency(String value)
    {
        currency = value;
    }

    public String getPaymentId()
    {
        return (paymentId == null) ? ("") : (paymentId);
    }

    public void setPaymentId(String value)
    {
        paymentId = value;
    }

    public int getPaymentType()
    {
        return paymentType;
    }

    public void setPaymentType(int value)
    {
        paymentType = value;
    }

    public int getPaymentTrialPeriod()
    {
        return paymentTrialPeriod;
    }

    public void setPaymentTrialPeriod(int value)
    {
        paymentTrialPeriod = value;
    }

    public int getPaymentPeriod()
    {
        return paymentPeriod;
    }

    public void setPaymentPeriod(int value)
    {
        paymentPeriod = value;
    }

    public String getLogo()
    {
        return (logo == null) ? ("") : (logo.replace(ContextService.get().getResources().getString(R.string.server_ip),
                                                     ContextService.get().getResources().getString(R.string.server_address))).
                                                    replace("http://", ContextService.get().getResources().getString(R.string.server_protocol) + "://");
    }

    public void setLogo(String value)
    {
        logo = value;
    }

    public String getImage() { return image; }

    public void setImage(String value)
    {
        image = value;
    }

    public String getPublisher()
    {
        return (publisher == null) ? ("") : (publisher);
    }

    public void setPublisher(String value)
    {
        publisher = value;
    }

    public String getAuthor()
    {
        return (author == null) ? ("") : (author);
    }

    public void setAuthor(String value)
    {
        author = value;
    }

    public String getWriteDate()
    {
        return (writeDate == null) ? ("") : (writeDate);
    }

    public void setWriteDate(String value)
    {
        writeDate = value;
    }

    public String getPublishDate()
    {
        return (publishDate == null) ? ("") : (publishDate);
    }

    public void setPublishDate(String value)
    {
        publishDate = value;
    }

    public String getFullDescription()
    {
        return (fullDescription == null) ? ("") : (fullDescription);
    }

    public void setFullDescription(String value)
    {
        fullDescription = value;
    }

    public boolean isPaid()
    {
        return  paid;
    }

    public void setPaid(boolean value)
    {
        paid = value;
    }

    public boolean isFavorite()
    {
        return  favorite;
    }

    public void setFavorite(boolean value)
    {
        favorite = value;
    }

    public int getFavoriteOrder()
    {
        return  favoriteOrder;
    }

    public void setFavoriteOrder(int value)
    {
        favoriteOrder = value;
    }

    public boolean isLoaded()
    {
        return  loaded;
    }

    public void setLoaded(boolean value)
    {
        loaded = value;
    }

    public int getLocation()
    {
        return location;
    }

    public void setLocation(int value)
    {
        location = value;
    }

    /**
     * Climbs parentId links to the root and returns it, fetching each ancestor from ContentService
     * instead of using the cached parent; a root returns itself.
     */
    public Subject getTarget()
    {
        Subject result = this;

        if(getParentId() != 0)
            while(result.getParentId() != 0) result = ContentService.get().getSubject(result.getParentId());

        return result;
    }

    /**
     * Builds the slash-joined names of the ancestors, root first, without this subject's own name.
     * Example: root "A", child "B", this "C": the loop adds "B" then "A", and the reverse gives
     * "A/B". A root returns an empty string.
     */
    public String getPath()
    {
        List<String> segments = new ArrayList<String>();

        if(getParentId() != 0)
        {
            Subject temp = this;

            while(temp.getParentId() != 0)
            {
                temp = ContentService.get().getSubject(temp.getParentId());
                segments.add(temp.getName());
            }
        }

        Collections.reverse(segments);

        return TextUtils.join("/", segments);
    }

    public void setDrawerMenuView(View value)
    {
        drawerMenuView = value;
    }

    public View getDrawerMenuView()
    {
        return drawerMenuView;
    }

    /**
     * Returns the cached view only when its tag equals the owner; otherwise the cache is cleared
     * and null is returned, so the caller must build a new view and register it through
     * setLocalMenuView.
     */
    public View getLocalMenuView(Object owner)
    {
        if(localMenuView != null && localMenuView.getTag().equals(owner))
            return localMenuView;

        localMenuView = null;

        return localMenuView;
    }

    /**
     * The owner is stored as the view's tag; getLocalMenuView compares against it later.
     */
    public void setLocalMenuView(View value, Object owner)
    {
        localMenuView = value;
        localMenuView.setTag(owner);
    }

    public void setShowAsMenu(boolean value)
    {
        showAsMenu = value;
    }

    public boolean isShowAsMenu()
    {
        return showAsMenu;
    }

    public void setMainMenuView(View value)
    {
        mainMenuView = value;
    }

    public View getMainMenuView()
    {
        return mainMenuView;
    }

    public void setShopMenuView(View value)
    {
        shopMenuView = value;
    }

    public View getShopMenuView()
    {
        return shopMenuView;
    }

    /**
     * Maps customType to a fixed Russian-language label, one each for SUBTITLE and TEXT, and an
     * empty string for any other type.
     */
    public String getCustomOpenTitle()
    {
        switch (customType)
        {
            case ESubjectParsingType.SUBTITLE:
                return "Выбор субтитров";
            case ESubjectParsingType.TEXT:
                return "Выбор текста";
            default:
                return "";
        }
    }

    /**
     * Hands this subject to ViewerService to show its content.
     */
    public void activate()
    {
        ViewerService.get().showContent(this);
    }

    /**
     * Depth-first check: true if this subject's content has video, otherwise true as soon as any
     * descendant's check succeeds. Children are queried from ContentService on every call rather
     * than taken from the cached childs list.
     */
    public boolean includeVideo()
    {
        if(getContent() != null && getContent().isVideoPresent())
            return true;

        for(Subject subject : ContentService.get().getSubjectChilds(this))
        {
            if(subject.includeVideo())
                return true;
        }

        return false;
    }

    /**
     * Same depth-first search as includeVideo, but tests isSoundPresent on each subject's content.
     */
    public boolean includeAudio()
    {
        if(getContent() != null && getContent().isSoundPresent())
            return true;

        for(Subject subject : ContentService.get().getSubjectChilds(this))
        {
            if(subject.includeAudio())
                return true;
        }

        return false;
    }

    /**
     * Reads the raw paymentId field, so a null or empty id never locks the subject, whatever the
     * price.
     */
    public boolean isLocked()
    {
        return paymentId != null && !paymentId.isEmpty() && price > 0;
    }

    /**
     * Base subjects use the plain LocalMenu; the method can be overridden to return a subclass.
     */
    public Class<? extends LocalMenu> resolveMenuClass()
    {
        return LocalMenu.class;
    }

    /**
     * Only user-created (custom) subjects allow reordering and adding children.
     */
    public boolean canSortable() { return isCustom(); }

    public boolean canAddChild() { return isCustom(); }

    /**
     * Starts SubjectDetailsActivity with this subject's id under the extra key "id";
     * FLAG_ACTIVITY_NEW_TASK is set on the intent.
     */
    public void openDetails()
    {
        Intent intent = new Intent(ContextService.get().getActivity(), SubjectDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", id);
        ContextService.get().getActivity().startActivity(intent);
    }

    @Override
    protected boolean updateSpecial(Transaction transaction)
    {
        try
        {
            // Only the flags this device keeps for itself (paid, checked, favorite, loaded,
            // favoriteOrder, mySubject) are copied from the stored row, since incoming data has no values for
            // them. Without this, update() would reset them to their field defaults. If no row has
            // this id, sourceSubject is null, the exception is caught and the method returns
            // false.
            Dao<Subject, Integer> subjectDao = (Dao<Subject, Integer>) DatabaseService.get().resolveDao(getClass());
            Subject sourceSubject = subjectDao.queryForId(id);
            setPaid(sourceSubject.isPaid());

            // The stored location is kept only for a subject that is both locked and paid;
            // otherwise the incoming location is used.
            if (sourceSubject.isLocked() && sourceSubject.isPaid())
            {
                setLocation(sourceSubject.getLocation());
            }

            setChecked(sourceSubject.isChecked());
            setFavorite(sourceSubject.isFavorite());
            setLoaded(sourceSubject.isLoaded());
            setFavoriteOrder(sourceSubject.getFavoriteOrder());
            setMySubject(sourceSubject.isMySubject());
            // The modify date is set to the transaction's timestamp before the row is written, so
            // all rows changed in one transaction share the same date.
            setModifyDate(transaction.getTimestamp());
            subjectDao.update(this);

            return true;
        }
        catch (Exception e) { e.printStackTrace(); }

        return false;
    }
}
