// Stand-in for the Kuaishou ad-monitor SDK's OAID provider (obfuscated name kept as
// util.KuaishouUtil writes it).
package com.kwai.monitor.f;

public interface b {
    String a();
}
