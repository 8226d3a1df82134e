// Stand-in for the process model library of the host, not part of the package.
package com.webmethods.bpo.common.process.model.container;

import com.webmethods.bpo.common.process.model.IProcess;
import com.webmethods.bpo.common.process.model.ProcessModelType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/** Loads WMPROCESSDEFINITION through the data source "audit_meta". */
public class ProcessContainer implements IProcessContainer {
	private final DataSourceManager dataSourceManager = new DataSourceManager();
	private Map<String, VersionContainer> processes = new TreeMap<String, VersionContainer>();

	public DataSourceManager getDataSourceManager() {
		return dataSourceManager;
	}

	public void loadProcess() throws Exception {
		Map<String, VersionContainer> loaded = new TreeMap<String, VersionContainer>();
		try (Connection c = dataSourceManager.getDataSource("audit_meta").getConnection();
				ResultSet rs = c.createStatement().executeQuery(
						"SELECT * FROM WMPROCESSDEFINITION ORDER BY PROCESSKEY, DEPLOYMENTVERSION")) {
			while (rs.next()) {
				Process p = new Process();
				p.id = rs.getString("PROCESSKEY");
				p.name = rs.getString("PROCESSLABEL");
				p.modelVersion = rs.getString("MODELVERSION");
				p.modelType = ProcessModelType.of(rs.getInt("TYPE"));
				p.description = rs.getString("DESCRIPTION");
				p.createdBy = rs.getString("CREATEDBY");
				p.processPath = rs.getString("PROCESSPATH");
				p.version = rs.getInt("DEPLOYMENTVERSION");
				p.enabled = rs.getInt("ENABLED") == 1;
				p.trackingEnabled = rs.getInt("TRACKINGENABLED") == 1;
				long time = rs.getLong("DEPLOYMENTTIME");
				p.deploymentTime = rs.wasNull() ? null : new Date(time);
				// rows come in deployment order, so the last one of a version is its highest
				loaded.computeIfAbsent(p.id, k -> new VersionContainer()).latest.put(p.modelVersion, p);
			}
		}
		processes = loaded;
	}

	public Collection<String> getProcessIds() {
		return processes.keySet();
	}

	public IProcessVersionContainer getProcessById(String processKey) {
		return processes.get(processKey);
	}

	private static class VersionContainer implements IProcessVersionContainer {
		final Map<String, IProcess> latest = new LinkedHashMap<String, IProcess>();

		public Map<String, IProcess> getAllLatestModelVersions() {
			return latest;
		}
	}

	private static class Process implements IProcess {
		String id, name, modelVersion, description, createdBy, processPath;
		ProcessModelType modelType;
		int version;
		boolean enabled, trackingEnabled;
		Date deploymentTime;

		public String getId() { return id; }

		public String getName() { return name; }

		public String getModelVersion() { return modelVersion; }

		public ProcessModelType getModelType() { return modelType; }

		public String getDescription() { return description; }

		public String getCreatedBy() { return createdBy; }

		public String getProcessPath() { return processPath; }

		public int getVersion() { return version; }

		public boolean getIsEnabled() { return enabled; }

		public boolean getTrackingEnabled() { return trackingEnabled; }

		public Date getDeploymentTime() { return deploymentTime; }
	}
}
