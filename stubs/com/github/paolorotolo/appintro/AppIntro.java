// Stand-in for AppIntro's AppIntro activity (com.github.paolorotolo.appintro, the androidx build of
// the AppIntro library). The served com.github.paolorotolo:appintro 4.1.0 is built on the old support
// library and the androidx builds are not served here. Only the members IntroActivity calls: slides
// in a ViewPager, a bottom bar with SKIP and NEXT/DONE, the slide-change, skip and done callbacks.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private FragmentPagerAdapter adapter;
    private LinearLayout bottomBar;
    private View separator;
    private Button skipButton;
    private Button nextButton;
    private int currentIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        adapter = new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment old = currentIndex < slides.size() ? slides.get(currentIndex) : null;
                currentIndex = position;
                updateButtons();
                onSlideChanged(old, slides.get(position));
            }
        });
        // There are no page indicator dots here, unlike AppIntro, which shows them by default.
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        separator = new View(this);
        root.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        bottomBar = new LinearLayout(this);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        skipButton = new Button(this);
        skipButton.setText("SKIP");
        skipButton.setOnClickListener(v -> onSkipPressed(currentSlide()));
        nextButton = new Button(this);
        nextButton.setOnClickListener(v -> {
            // NEXT moves on without asking the slide, unlike AppIntro, which holds back a slide
            // implementing ISlidePolicy until its policy is respected.
            if (currentIndex < slides.size() - 1) {
                pager.setCurrentItem(currentIndex + 1);
            } else {
                onDonePressed(currentSlide());
            }
        });
        bottomBar.addView(skipButton);
        bottomBar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        bottomBar.addView(nextButton);
        root.addView(bottomBar);
        setContentView(root);
        updateButtons();
    }

    private Fragment currentSlide() {
        return currentIndex < slides.size() ? slides.get(currentIndex) : null;
    }

    private void updateButtons() {
        boolean last = currentIndex >= slides.size() - 1;
        nextButton.setText(last ? "DONE" : "NEXT");
        skipButton.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
    }

    public void addSlide(@NonNull Fragment fragment) {
        slides.add(fragment);
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    /** Slides move in with a turn, like AppIntro's flow animation. */
    public void setFlowAnimation() {
        pager.setPageTransformer(true, (page, position) -> {
            page.setRotationY(position * -30f);
            page.setAlpha(1 - Math.min(1f, Math.abs(position)));
        });
    }

    public void setBarColor(int color) {
        bottomBar.setBackgroundColor(color);
    }

    public void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    public ViewPager getPager() {
        return pager;
    }

    public void onSkipPressed(@Nullable Fragment currentFragment) {
    }

    public void onDonePressed(@Nullable Fragment currentFragment) {
    }

    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    }
}
