/*
 * Collects a list of tree measurements (species, status, height, diameter) and hands it back to
 * the caller as a JSON array string. An optional JSON array passed under RESULT_KEY_INPUT seeds
 * the list when the screen opens. New and edited trees come back from a FragmentItemTree dialog
 * through its listener into TreeItemAdapter.setTree. Every change to the list, whether an add,
 * edit, delete or clear, refreshes the rows and recomputes the average height and diameter labels.
 * The done button returns the serialized list with result code 5050.
 */
package com.velbedex.libs.FormWizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velbedex.libs.FormWizard.Database.ObjectItemTree;
import com.velbedex.libs.FormWizard.Fragment.FragmentItemTree;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomModule;
import com.velbedex.libs.FormWizard.Utility.MathUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.joanzapata.iconify.fonts.MaterialModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Activity_Trees extends Activity implements View.OnClickListener {
    /**
     * These keys and the result code are static but not final, so any code can reassign them.
     */
    public static String RESULT_KEY_OUTPUT = "RESULT_KEY_OUTPUT";
    public static String RESULT_KEY_INPUT = "RESULT_KEY_INPUT";
    public static int RESULT_CODE_OUTPUT = 5050;

    TextView txtAvgHeight;
    TextView txtAvgDiameter;

    TreeItemAdapter treeItemAdapter;
    LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trees);

        // Registers the icon font modules before any IconDrawable below is built from their icons.
        Iconify.with(new MaterialModule())
                .with(new MaterialCommunityModule())
                .with(new MaterialCustomModule());

        ImageView imgTree = (ImageView) findViewById(R.id.imgTree);
        imgTree.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_pine_tree)
                .colorRes(R.color.white)
                .sizeDp(50));

        ImageView imgDone = (ImageView) findViewById(R.id.imgDone);
        imgDone.setImageDrawable(new IconDrawable(this, MaterialIcons.md_check)
                .colorRes(R.color.white)
                .sizeDp(50));
        imgDone.setOnClickListener(this);

        ImageView imgClear = (ImageView) findViewById(R.id.imgClear);
        imgClear.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_notification_clear_all)
                .colorRes(R.color.yellow_500)
                .sizeDp(50));
        imgClear.setOnClickListener(this);

        FloatingActionButton fabAddTree = (FloatingActionButton) findViewById(R.id.fabAddTree);
        fabAddTree.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_plus)
                .colorRes(R.color.white)
                .sizeDp(20));
        fabAddTree.setOnClickListener(this);

        txtAvgHeight = (TextView) findViewById(R.id.txtAvgHeight);
        txtAvgDiameter = (TextView) findViewById(R.id.txtAvgDiameter);

        linearLayoutManager = new LinearLayoutManager(this);
        treeItemAdapter = new TreeItemAdapter(this, new ArrayList<ObjectItemTree>());

        RecyclerView lvTrees = (RecyclerView) findViewById(R.id.lvTrees);
        lvTrees.setLayoutManager(linearLayoutManager);
        lvTrees.setAdapter(treeItemAdapter);

        // Input items are appended to the empty list the adapter was given; malformed JSON leaves
        // it empty.
        if (getIntent() != null && getIntent().hasExtra(RESULT_KEY_INPUT)) {
            treeItemAdapter.setInitTreeFromJSON(getIntent().getStringExtra(RESULT_KEY_INPUT));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fabAddTree) {
            FragmentItemTree itemTreeFragment = new FragmentItemTree();
            itemTreeFragment.setCancelable(false);
            itemTreeFragment.setOnItemTreeListener(new FragmentItemTree.OnItemTreeListener() {
                @Override
                public void onItemTreeDone(ObjectItemTree pObject, int pIndex) {
                    treeItemAdapter.setTree(pObject, pIndex);
                    if (pIndex < 0) {
                        linearLayoutManager.scrollToPosition(treeItemAdapter.getItemCount() - 1);
                    }
                }
            });
            itemTreeFragment.show(getFragmentManager(), FragmentItemTree.class.getSimpleName());
        } else if (v.getId() == R.id.imgClear) {
            // With nothing to clear, a toast is shown instead of the dialog.
            if (treeItemAdapter.getItemCount() == 0) {
                Toast.makeText(this, "Chưa có dữ liệu đo cây để xóa !", Toast.LENGTH_LONG).show();
                return;
            }
            View itemConfirm = View.inflate(Activity_Trees.this, R.layout.item_confirm, null);
            final CheckBox chbConfirm = (CheckBox) itemConfirm.findViewById(R.id.chbConfirm);
            chbConfirm.setText("Xác nhận xóa toàn bộ");
            // The layout's own confirm button is hidden, so the dialog's OK button acts and the
            // checkbox serves as a second confirmation.
            itemConfirm.findViewById(R.id.btnConfirm).setVisibility(View.GONE);
            new MaterialStyledDialog(Activity_Trees.this)
                    .setIcon(R.drawable.ic_geosurvey)
                    .setCancelable(false)
                    .withDialogAnimation(true, Duration.FAST)
                    .withDivider(true)
                    .setHeaderColor(R.color.red_500)
                    .setTitle(Activity_Trees.this.getResources().getString(R.string.app_alert))
                    .setCustomView(itemConfirm)
                    .setDescription("Bạn muốn xóa toàn bộ dữ liệu đo cây ?")
                    .setNegative(Activity_Trees.this.getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositive(Activity_Trees.this.getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // Pressing OK without ticking the box only closes the dialog and keeps
                            // the data.
                            if (chbConfirm.isChecked()) {
                                treeItemAdapter.clearAll();
                            }
                        }
                    })
                    .build()
                    .show();

        } else if (v.getId() == R.id.imgDone) {
            Intent output = new Intent();
            // Serializes the current list; the caller must check for RESULT_CODE_OUTPUT (5050)
            // rather than RESULT_OK.
            output.putExtra(RESULT_KEY_OUTPUT, treeItemAdapter.toJSONArray().toString());
            setResult(RESULT_CODE_OUTPUT, output);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While the list holds any tree, back does nothing, so the screen is left through the done
        // button; an empty list lets back close it with no result set.
        if (treeItemAdapter != null && treeItemAdapter.getItemCount() > 0) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Inner, non-static adapter: it writes straight to the activity's average labels and uses the
     * activity's fragment manager for the edit dialog.
     */
    public class TreeItemAdapter extends RecyclerView.Adapter<TreeItemAdapter.ViewHolderCustom> {
        private ArrayList<ObjectItemTree> itemTrees;
        private Context context;

        /**
         * These two drawables are built once and the same instances are set on every row.
         */
        private IconDrawable icDelete;
        private IconDrawable icUpdate;

        private MathUtils mathUtils;

        public TreeItemAdapter(Context pContext, ArrayList<ObjectItemTree> pData) {
            this.context = pContext;
            this.itemTrees = pData;

            icDelete = new IconDrawable(context, MaterialCommunityIcons.mdi_minus_circle)
                    .colorRes(R.color.red_500)
                    .sizeDp(32);
            icUpdate = new IconDrawable(context, MaterialCommunityIcons.mdi_table_edit)
                    .colorRes(R.color.green_500)
                    .sizeDp(32);

            mathUtils = new MathUtils();
        }

        @Override
        public ViewHolderCustom onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolderCustom(LayoutInflater.from(context).inflate(R.layout.item_tree, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolderCustom holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            return itemTrees.size();
        }

        /**
         * Appends rather than replaces; an element that fails to parse is skipped, while a failure
         * to parse the whole string skips the refresh too.
         */
        public void setInitTreeFromJSON(String strJSONArr) {
            JSONArray jsonArr = null;
            try {
                jsonArr = new JSONArray(strJSONArr);
                for (int i = 0; i < jsonArr.length(); i++) {
                    try {
                        itemTrees.add(new ObjectItemTree(jsonArr.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                notifyDataSetChanged();
                calAvgInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void setTree(ObjectItemTree pObj, int pos) {
            // pos < 0 appends; any other value overwrites that index, so it must lie within the
            // current size.
            if (pos < 0) {
                itemTrees.add(pObj);
            } else {
                itemTrees.set(pos, pObj);
            }
            notifyDataSetChanged();
            calAvgInfo();
        }

        /**
         * Math.max(1, size) avoids dividing by zero, so an empty list shows 0. Example: heights 10
         * and 15 give 25 / 2 = 12.5, which is passed to onDround with 1 decimal place.
         */
        public void calAvgInfo() {
            double sumHeight = 0;
            double sumDiameter = 0;

            for (ObjectItemTree entity : itemTrees) {
                sumHeight += entity.getHeight();
                sumDiameter += entity.getDiameter();
            }

            // Height is labelled in metres and diameter in centimetres.
            txtAvgHeight.setText("Chiều cao trung bình: " + mathUtils.onDround((sumHeight / Math.max(1, itemTrees.size())), 1) + " (m)");
            txtAvgDiameter.setText("Đường kính trung bình: " + mathUtils.onDround((sumDiameter / Math.max(1, itemTrees.size())), 1) + " (cm)");
        }

        /**
         * Clears in place and recomputes, so the labels fall back to 0.
         */
        public void clearAll() {
            itemTrees.clear();
            notifyDataSetChanged();
            calAvgInfo();
        }

        public JSONArray toJSONArray() {
            JSONArray result = new JSONArray();
            // A tree whose toJSON throws is left out, so the array can be shorter than the list.
            for (ObjectItemTree entity : itemTrees) {
                try {
                    result.put(entity.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return result;
        }

        class ViewHolderCustom extends RecyclerView.ViewHolder {
            TextView txtTreeIndex;
            TextView txtTreeSpecies;
            TextView txtTreeDescription;
            TextView txtTreeStatus;
            ImageView imgTreeDelete;
            ImageView imgTreeUpdate;

            /**
             * Views are looked up once per holder; bindItem only fills them in and sets listeners.
             */
            ViewHolderCustom(View pView) {
                super(pView);
                imgTreeDelete = (ImageView) pView.findViewById(R.id.imgTreeDelete);
                imgTreeDelete.setImageDrawable(icDelete);

                imgTreeUpdate = (ImageView) pView.findViewById(R.id.imgTreeUpdate);
                imgTreeUpdate.setImageDrawable(icUpdate);

                txtTreeSpecies = (TextView) pView.findViewById(R.id.txtTreeSpecies);
                txtTreeStatus = (TextView) pView.findViewById(R.id.txtTreeStatus);
                txtTreeDescription = (TextView) pView.findViewById(R.id.txtTreeDescription);
                txtTreeIndex = (TextView) pView.findViewById(R.id.txtTreeIndex);

            }

            /**
             * Listeners are rebuilt on every bind so they capture the row's current position.
             */
            void bindItem(final int pPosition) {
                final ObjectItemTree mItem = itemTrees.get(pPosition);

                // Rows are numbered from 1.
                txtTreeIndex.setText(String.valueOf(pPosition + 1));

                txtTreeSpecies.setText(mItem.getSpecies());
                txtTreeStatus.setText(mItem.getStatus());


                txtTreeDescription.setText("Chiều cao: " + mItem.getHeight() + " (m), Đường kính: " + mItem.getDiameter() + " (cm)");

                imgTreeUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentItemTree itemTreeUpdateFragment = new FragmentItemTree();
                        itemTreeUpdateFragment.setCancelable(false);
                        // The dialog opens with this tree and its index, and setTree writes the
                        // result back to that position.
                        itemTreeUpdateFragment.setInitTreeData(itemTrees.get(pPosition), pPosition);
                        itemTreeUpdateFragment.setOnItemTreeListener(new FragmentItemTree.OnItemTreeListener() {
                            @Override
                            public void onItemTreeDone(ObjectItemTree pObject, int pIndex) {
                                setTree(pObject, pIndex);
                            }
                        });
                        itemTreeUpdateFragment.show(getFragmentManager(), FragmentItemTree.class.getSimpleName());
                    }
                });

                imgTreeDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MaterialStyledDialog(context)
                                .setIcon(R.drawable.ic_geosurvey)
                                .setCancelable(false)
                                .withDialogAnimation(true, Duration.FAST)
                                .withDivider(true)
                                .setHeaderColor(R.color.orange_500)
                                .setTitle(Activity_Trees.this.getResources().getString(R.string.app_alert))
                                .setDescription("Bạn muốn xóa bỏ cây này ?")
                                .setNegative(Activity_Trees.this.getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositive(Activity_Trees.this.getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                        // Removes by the position captured at bind time; the full
                                        // refresh then renumbers every row and the averages are
                                        // recomputed.
                                        itemTrees.remove(pPosition);
                                        notifyDataSetChanged();
                                        calAvgInfo();
                                    }
                                })
                                .build()
                                .show();
                    }
                });

                // Even and odd rows alternate between two background colours.
                if (pPosition % 2 == 0) {
                    itemView.setBackgroundResource(R.color.item_1);
                } else {
                    itemView.setBackgroundResource(R.color.item_2);
                }
            }
        }
    }
}
