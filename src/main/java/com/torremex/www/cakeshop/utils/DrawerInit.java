/*
 * Builds the app's navigation drawer with eleven items and routes each click to a screen. The
 * click listener matches on the clicked position, not on the item identifier. Positions 0 to 7 and
 * 9 build an Intent that is started with REORDER_TO_FRONT. Position 8 opens the app's store page
 * and position 10 shows the website dialog, and both return before any Intent is started. A
 * DrawerInit is created with a selected item, and initDrawer is then called once per Activity and
 * Toolbar to build the drawer and return it.
 */
package com.torremex.www.cakeshop.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.torremex.www.cakeshop.ChangeLanguageSettings;
import com.torremex.www.cakeshop.ConnectWithUs;
import com.torremex.www.cakeshop.ContactUs;
import com.torremex.www.cakeshop.InviteFriends;
import com.torremex.www.cakeshop.Master;
import com.torremex.www.cakeshop.ProfileActivity;
import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.TransferPoints;
import com.torremex.www.cakeshop.branches.Branches;
import com.torremex.www.cakeshop.ordering.OrderHistory;

public class DrawerInit {

    /**
     * Identifiers 0 to 10 follow the order in which the items are passed to addDrawerItems.
     * Because the click listener switches on position, reordering, adding or removing an item here
     * or in addDrawerItems shifts every later case, so the switch has to be changed as well.
     */
    private PrimaryDrawerItem
            FragmentsHolder =  new PrimaryDrawerItem()
            .withName(R.string.app_name).withIdentifier(0).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.drawer_home_icon).withTextColorRes(R.color.white)
            .withSelectedTextColorRes(R.color.white)
            , profile = new PrimaryDrawerItem()
            .withName(R.string.MyProfile_st).withIdentifier(1).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.drawer_profile).withTextColorRes(R.color.white)
            .withSelectedTextColorRes(R.color.white)
            , orderHistory = new PrimaryDrawerItem()
            .withName(R.string.MyOrders_st).withIdentifier(2).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.drawer_order_icon).withTextColorRes(R.color.white)
            .withSelectedTextColorRes(R.color.white)
            , branches = new PrimaryDrawerItem()
            .withName(R.string.OurBranches_st).withIdentifier(3).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.drawer_branches_icon).withTextColorRes(R.color.white)
            .withSelectedTextColorRes(R.color.white)
            , inviteFriends = new PrimaryDrawerItem()
            .withName(R.string.InviteFriends_st).withIdentifier(4).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.invite).withTextColorRes(R.color.white)
            .withSelectedTextColorRes(R.color.white)
            , contactUs = new PrimaryDrawerItem()
            .withName(R.string.ContactUs_st).withIdentifier(5).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.contact_drawer).withTextColorRes(R.color.white)
            .withSelectedTextColorRes(R.color.white)
            , transfer = new PrimaryDrawerItem()
            .withName(R.string.TransferPoints_st).withIdentifier(6).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.transfer_icon).withTextColorRes(R.color.white)
            .withSelectedTextColorRes(R.color.white)
            , connectWithUs = new PrimaryDrawerItem()
            .withName(R.string.ConnectWithUs_st).withIdentifier(7).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.connect_drawer).withTextColorRes(R.color.white)
            .withSelectedTextColorRes(R.color.white)
            , rateOurApp = new PrimaryDrawerItem()
            .withName(R.string.RateOurApp_st).withIdentifier(8).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.playstore_white).withTextColorRes(R.color.white)
            .withSelectedTextColorRes(R.color.white)
            , Language = new PrimaryDrawerItem()
            .withName(R.string.Language_st).withIdentifier(9).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.drawer_language).withTextColorRes(R.color.white)
            .withSelectedTextColorRes(R.color.white)
            , developedBy = new PrimaryDrawerItem()
            .withName(R.string.AppDeveloper_st).withIdentifier(10).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.drawer_developed).withTextColorRes(R.color.white)
            .withSelectedTextColorRes(R.color.white);

    /**
     * Kept as a field so the anonymous listener can assign it. It keeps the Intent from the
     * previous click until a later click replaces it.
     */
    private Intent myIntent;
    /**
     * Passed unchanged to withSelectedItem when the drawer is built, so each screen can highlight
     * its own entry.
     */
    private int selectedItem;

    /**
     * Whatever the constructor receives here is replaced by the drawer that initDrawer builds.
     */
    private Drawer drawer;

    public DrawerInit(Drawer drawer, int selectedItem) {
        this.selectedItem = selectedItem;
        this.drawer = drawer;

    }

    /**
     * The Toolbar gets an animated toggle. The home item is marked selected and withSelectedItem
     * then applies selectedItem. The drawer is stored in the field and also returned, so the
     * caller can keep the reference.
     */
    public Drawer initDrawer(final Activity activity, Toolbar toolbar){

        drawer = new DrawerBuilder()
                .withActivity(activity)
                .withSliderBackgroundColorRes(R.color.drawerbackLoli)
                .withToolbar(toolbar)
                .withActionBarDrawerToggleAnimated(true)
                .addDrawerItems(
                        FragmentsHolder.withSetSelected(true),
                        profile,
                        orderHistory,
                        branches,
                        inviteFriends,
                        contactUs,
                        transfer,
                        connectWithUs,
                        rateOurApp,
                        Language,
                        developedBy
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Positions 8 and 10 and any other value fall through to default without
                        // building a new Intent; they are handled by the position checks that
                        // follow.
                        switch (position){
                            case 0: // MainHolder (HomePage)
                                myIntent = new Intent(activity,Master.class);
                                break;
                            case 1: //ProfileActivity
                                myIntent = new Intent(activity,ProfileActivity.class);
                                break;
                            case 2: //My Order
                                myIntent = new Intent(activity,OrderHistory.class);
                                break;
                            case 3: //Branches
                                myIntent = new Intent(activity,Branches.class);
                                break;
                            case 4: //Invite Friends
                                myIntent = new Intent(activity,InviteFriends.class);
                                break;
                            case 5: //Contact Us
                                myIntent = new Intent(activity,ContactUs.class);
                                break;
                            case 6: //Transfer Points
                                myIntent = new Intent(activity,TransferPoints.class);
                                break;
                            case 7: //Connect with us
                                myIntent = new Intent(activity,ConnectWithUs.class);
                                break;
                            case 9: //Language Setings.
                                myIntent = new Intent(activity,ChangeLanguageSettings.class);
                                break;
                            default:
                                break;

                        }

                        // The website dialog opens over the current activity, and returning here
                        // means no Intent is started for this click.
                        if(position == 10){

                            Dialogs.websiteDialog(activity);
                            return false;
                        }

                        // The market: URI is tried first so an installed store app handles the
                        // request. If no activity can handle it, startActivity throws
                        // ActivityNotFoundException and the https store page is opened in a
                        // browser instead.
                        if(position == 8 ){

                            // Store Rate

                            String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }

                            return false;
                        }


                        // Guards the case where no click has built an Intent yet; for positions 0
                        // to 7 and 9 it has just been assigned.
                        if(myIntent != null){

                            // REORDER_TO_FRONT brings an existing instance of the target activity
                            // forward instead of stacking a duplicate when the user moves between
                            // drawer screens.
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                            //To remove the activities on top of the home screen.
                            if (position == 0) {
                                // For the home screen, CLEAR_TOP finishes the activities above an
                                // existing Master so that back navigation starts from home.
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }

                            activity.startActivity(myIntent);

                        }

                        // Each path returns false, which leaves the drawer's default click
                        // handling to the library.
                        return false;
                    }
                })
                .withSelectedItem(selectedItem)
                .build();

        // Passing a null drawable for the START edge removes the drawer's shadow on that side.
        DrawerLayout drawerLayout = drawer.getDrawerLayout();
        drawerLayout.setDrawerShadow(null, Gravity.START);

        return drawer;
    }


}
